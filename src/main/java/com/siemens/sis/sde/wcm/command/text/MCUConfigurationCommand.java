/*
 * Passes every line of an authorized message, unchecked and unsplit, to a new registered
 * ParamCmdBuffer and starts the MCU exchange by sending the buffer's id. Unlike
 * ConfigurationCommand it neither waits nor sets a response number or the EHS6 flag, so the
 * buffer's finalizeConfSession uses the default send and never saves or reloads.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComNewParamStart;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Vector;

/**
 * MCU-Konfiguration
 */
public class MCUConfigurationCommand extends TextCommand {
	
    public MCUConfigurationCommand(){
        super("MAG8000_WCM_MCU_Conf");
    }

    public void execute(String msisdn, Vector parameters) {
    	
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;

        // start command for MCU parameters
        Logger.debug("Execute MCUConfigurationCommand");
        if(!parameters.isEmpty()){
            ParamCmdBuffer paramBuf = new ParamCmdBuffer(parameters);
            CommandInterpreter.INSTANCE.registerParamCmdBuf(paramBuf);
        	new EHS6ComNewParamStart(paramBuf.getId()).send();
        }
        else{
        	// An empty message creates no buffer and sends nothing.
        	Logger.warn("MCUConfigurationCommand: Received empty command");
        }
    }
}

/*
 * Applies "key=value" lines from an authorized message, routing each one by the number after the
 * key's first character. Numbers 51 to 80, or 100 and above, go to the MCU; all others are set
 * directly in the ConfigurationManager. The first bad key or rejected value stops processing,
 * reloads the configuration to undo local changes and reports the failure. With only local changes
 * the configuration is saved and a result SMS is sent; MCU lines go into a registered
 * ParamCmdBuffer, and the thread then waits on the shared session mutex until it is notified.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComNewParamStart;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Vector;

public class ConfigurationCommand extends TextCommand {

    public ConfigurationCommand(){
        super("Configuration");
    }

    public void execute(String msisdn, Vector parameters) {
        
        boolean result = true;
        // Records whether at least one local value was applied; on failure it triggers a reload,
        // and on success it triggers a save or marks the buffer.
        boolean anyChanges = false;
        // Outlives the loop: if it is still false when a failure is handled, the failure came from
        // a malformed key and no result SMS is sent.
        boolean validKey = false;
    
        Vector mcuParameters = new Vector();
        
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;
        
        for (int i = 0; i < parameters.size(); i++) {
            String line = (String)parameters.elementAt(i);

            int idxEqu = line.indexOf("=");
            // A line without '=' ends parsing, so any later lines are dropped even if they are
            // well formed.
            if (idxEqu == -1){
                break; //Ignore rest of message
            } else {
                String key = line.substring(0,idxEqu);
                String value = line.substring(idxEqu + 1);
                
                try{
                	// A key is valid only as one leading character followed by at least one digit:
                	// "P101" passes, while "P" and "P1a" fail.
                	validKey = isNumber(key, 1);
                	// For example, 75 and 120 are collected for the MCU, while 50 and 90 are
                	// applied locally.
                	int number = 0;
                	
                	if (validKey)
                		number = Integer.parseInt(key.substring(1));
                	else {
                		result = false;
                		break;
                	}
                		
                	// check if key is mcu or EHS6 parameter
                    if( (number > 50) && ((number <= 80) || (number >= 100)) ){
                		// MCU parameters
                		mcuParameters.addElement(line);
                	}
                	else {
                		// EHS6 parameters
                    	if("NULL".equals(value))
                    		result = ConfigurationManager.INSTANCE.resetValue(key);
                    	else
                    	    result = ConfigurationManager.INSTANCE.setValue(key,value);
                    	
                        // The first rejected local value ends the loop; MCU lines gathered before
                        // it are never sent, because result is false.
                        if (!result)
                            break;
                        else
                            anyChanges = true;
                	}
                }
                catch(NumberFormatException e){
                	// Reached when the digits overflow an int, as in "P99999999999"; that line is
                	// skipped and the loop continues with the next one.
                	Logger.error("ConfigurationCommand", e);
                	DataLogger.INSTANCE.logException(e);
                }
            }
        }

        if (!result) {
            Logger.error("Configuration failed: bad parameters");
            if(anyChanges)
            	ConfigurationManager.INSTANCE.loadConfiguration();
            // if proper key but invalid value, then report to sms sender
            if (validKey) sendResultSms(msisdn, result);
        }
        else {
            
            // With MCU lines present, saving or reloading and the reply are left to the buffer's
            // finalizeConfSession. With no local changes and no MCU lines, nothing is saved or
            // sent.
            if( mcuParameters.isEmpty() && anyChanges ){
                Logger.debug("Configuration: EHS6 parameters, no MCU parameters");
                ConfigurationManager.INSTANCE.saveConfiguration();
                // send message after EHS6 parameters change
                sendResultSms(msisdn,result);
            }
            if( !mcuParameters.isEmpty() ){
                Logger.debug("Configuration: MCU parameters");
            	ParamCmdBuffer paramBuf = new ParamCmdBuffer(mcuParameters);
            	CommandInterpreter.INSTANCE.registerParamCmdBuf(paramBuf);
            	// Lets the buffer save the local values applied from this message if the MCU
            	// succeeds, or reload them if it fails.
            	if(anyChanges)
            		paramBuf.setEHS6ConfChanged();
            	paramBuf.setResponseMSISDN(msisdn);
                
            	synchronized (mutexSMSCommandSession){
            		// sent while the monitor is held, so the answer's notify cannot come before the wait
            		new EHS6ComNewParamStart(paramBuf.getId()).send();
            		// wait releases the monitor until another thread calls notify on it; if
            		// interrupted, the stack trace is printed and the method returns.
            		try { mutexSMSCommandSession.wait(); }
            		catch (InterruptedException e) { e.printStackTrace(); }
            	}
            }
        }
    }

	/**
	 * Returns true only when the string is longer than startIndex and every character from
	 * startIndex on is a digit: ("P12", 1) gives true and ("P", 1) gives false.
	 */
	boolean isNumber(String number, int startIndex) {
		boolean digits = true;
		
		if(number.length() > startIndex) {
			for(int j = startIndex; j < number.length(); j++)
				if(!(digits = Character.isDigit(number.charAt(j))))
					break;
		}
		else 
			digits = false;
			
		return digits;
	}
}

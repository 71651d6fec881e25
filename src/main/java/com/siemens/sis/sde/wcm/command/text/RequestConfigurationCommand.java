/*
 * Handles a request carrying a PIN and a receiver number for a configuration request. The receiver
 * in CommandInterpreter is cleared first, and only a matching PIN stores the new receiver and
 * sends the request. The thread then waits on the shared session mutex until it is notified. A
 * wrong PIN or a parameter count other than 2 ends silently.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComRequestConfiguration;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

import java.util.Vector;

public class RequestConfigurationCommand extends TextCommand {

    public RequestConfigurationCommand(){
        super("RetrieveConf");
    }

    public void execute(String msisdn, Vector parameters) {
        boolean result = false;
        
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;

        if(checkParameters(2,parameters)){
            String pin=(String)parameters.elementAt(0);
            // Cleared before the PIN check, so a failed attempt leaves no receiver from an earlier
            // request behind.
            CommandInterpreter.INSTANCE.setMessageReceiver(null);
            if(ConfigurationManager.INSTANCE.checkPin(pin)){
                String receiverTelNum = (String)parameters.elementAt(1);
                CommandInterpreter.INSTANCE.setMessageReceiver(receiverTelNum);
                result = true;

                synchronized (mutexSMSCommandSession){
                	// sent while the monitor is held, so the answer's notify cannot come before the wait
                	new EHS6ComRequestConfiguration().send();
                	// Releases the monitor while waiting; an interrupt prints the trace and the
                	// method returns.
                	try { mutexSMSCommandSession.wait(); }
                	catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
        }
    }

}

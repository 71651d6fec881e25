/*
 * Sets each "key=value" line of an authorized message directly in the ConfigurationManager and
 * saves once if any line was applied. Parsing stops at the first line without '=', and no reply is
 * sent.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

import java.util.Vector;

/**
 * EHS6-Konfiguration
 */
public class EHS6ConfigurationCommand extends TextCommand {

    public EHS6ConfigurationCommand(){
        super("MAG8000_WCM_EHS6_Conf");
    }

    public void execute(String msisdn, Vector parameters) {
        
        boolean result = false;
        boolean anyChanges = false;
    
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;
        
        for (int i = 0; i < parameters.size(); i++) {
            String line = (String)parameters.elementAt(i);

            int idxEqu = line.indexOf("=");
            if (idxEqu == -1){
                break; //Ignore rest of message
            } else {
                String key = line.substring(0,idxEqu);
                String value = line.substring(idxEqu + 1);
            
                
                // A rejected value neither stops the loop nor clears anyChanges, so the save below
                // still runs.
                result = ConfigurationManager.INSTANCE.setValue(key,value);
                anyChanges = true;
            }
        }

        if (anyChanges) {
            ConfigurationManager.INSTANCE.saveConfiguration();
        }

    }
}

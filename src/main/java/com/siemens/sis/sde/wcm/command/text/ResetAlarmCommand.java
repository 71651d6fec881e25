package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComClearAlarms;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;

import java.util.Vector;

/**
 * Alarmliste löschen
 */
public class ResetAlarmCommand extends TextCommand {
	
    public ResetAlarmCommand(){
        super("RESET_ALARMS");
    }

    public void execute(String msisdn, Vector parameters) {
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;

        // Alarmliste im WCM löschen
        DataLogger.INSTANCE.resetAlarms(255);
        // Alarmliste in der MCU löschen
       
        // auf Ausführung warten
        synchronized(mutexSMSCommandSession){
            // sent while the monitor is held, so the answer's notify cannot come before the wait
            new EHS6ComClearAlarms(-1).send();
			try { mutexSMSCommandSession.wait(); }
			catch (InterruptedException e) { e.printStackTrace(); }
        }
    }    
}

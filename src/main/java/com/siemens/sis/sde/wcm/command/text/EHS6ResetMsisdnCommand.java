/*
 * Clears the three registered SMS user entries and saves when the single parameter matches the
 * stored PIN; unlike the other commands, it does not check the sender's authorization.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

import java.util.Vector;

/**
 * MSISDN-Registrierung zurücksetzen
 */
public class EHS6ResetMsisdnCommand extends TextCommand {

	/**
	 * Static, so after the first failure it stays true for the rest of the run: later failures
	 * send no alarm, while successes still do.
	 */
	private static boolean alarmSent = false;

	public EHS6ResetMsisdnCommand(){
		super("RESETMSISDN");
	}	

	public void execute(String msisdn, Vector parameters) {

		boolean result = false;

		if(checkParameters(1,parameters)){
			if (ConfigurationManager.INSTANCE.checkPin( (String)parameters.elementAt(0) ) ){
				
				ConfigurationManager.INSTANCE.setValue("SMS_RegUser1", "");
				ConfigurationManager.INSTANCE.setValue("SMS_RegUser2", "");
				ConfigurationManager.INSTANCE.setValue("SMS_RegUser3", "");
				ConfigurationManager.INSTANCE.saveConfiguration();
				result = true;
			}
		}

		// Send alarm SMS on success, and on failure only for the first failure
		if (result || (!result && !alarmSent)){
			sendAlarmSms(msisdn,result);
			if (!result) alarmSent = true;
		}

	}
}

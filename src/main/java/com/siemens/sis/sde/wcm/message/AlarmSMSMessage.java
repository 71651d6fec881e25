package com.siemens.sis.sde.wcm.message;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.sms.SMSManager;

/**
 * Class for sending Alarm SMS messages to recipients set in configuration file.
 *
 */

public class AlarmSMSMessage extends SMSMessage {

	public AlarmSMSMessage(String text) {
		super(text);
	}

	public boolean send() {

		boolean result = false;
		// fetch recipient from configuration manager
		// and send SMS to this recipient

		String rcp1 = ConfigurationManager.INSTANCE.getStringValue("SMS_Recipient1");
		
		if (rcp1 != null && !"".equals(rcp1)) {
			result |= SMSManager.INSTANCE.sendSMS(rcp1,text);
		}
		
		String rcp2 = ConfigurationManager.INSTANCE.getStringValue("SMS_Recipient2");
		
		if (rcp2 != null && !"".equals(rcp2)) {
			result |= SMSManager.INSTANCE.sendSMS(rcp2,text);
		}
		
		receiver = rcp1 + "," + rcp2;
		
		return result;
	}

}

/*
 * Builds SMS text, optionally prefixed with an identifier and timestamp line, and sends it through
 * SMSManager either to the number configured as SMS_Recipient3 or to a given recipient, recording
 * the target in receiver.
 */
package com.siemens.sis.sde.wcm.message;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.mcu.McuComSetStringIdentifier;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.sms.SMSManager;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;

/**
 * Class for sending SMS messages to recipients set in configuration file.
 *
 */

public class SMSMessage extends Message implements MessageInterface{
	
	public SMSMessage(String text) {
		this(text, true);
	}
	
	/**
	 * With header true the text gets a first line of identifier, space and current time ending in
	 * a newline; otherwise the text is used unchanged.
	 */
	public SMSMessage(String text, boolean header) {
		this.text = "";
		if (header) {
			// Clock fills the six bytes from offset 0, which Timestamp then turns into text.
			byte[] currentTime = new byte[6];
			Clock.INSTANCE.writeTimestamp6Bytes(currentTime, 0);
			this.text = McuComSetStringIdentifier.getIdentifier() + " "
				+ Timestamp.INSTANCE.data2Text(currentTime,0) + '\n';
		}
		
		this.text += text;
	}

	public boolean send() {
		boolean result = false;
		// fetch recipient from configuration manager
		// and send SMS to this recipient
		
		String rcp3 = ConfigurationManager.INSTANCE.getStringValue("SMS_Recipient3");
		
		if (rcp3 != null && !"".equals(rcp3)) {
			result |= SMSManager.INSTANCE.sendSMS(rcp3,text);
		}
		
		// Set even when no number is configured, so receiver may be null or empty.
		receiver = rcp3;
		
		return result;
	}
	
	public boolean sendTo(String recipient) {
	    boolean result = SMSManager.INSTANCE.sendSMS(recipient,text);
	    receiver = recipient;
	    return result;
	}
	
	public boolean isServiceAvailable() {
		// Always true, so MessageHandler never skips an SMS for lack of service.
		return true;
	}
}

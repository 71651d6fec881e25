/*
 * Turns an alarm frame into an SMS. The alarm bytes from offset 6 become text prefixed with
 * "ALARM", MessageHandler sends it, and the send result is returned with the transfer id from byte
 * 5.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.AlarmSMSMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.util.converter.datatype.Alarms;

public class McuComSendAlarmsSMS extends McuCommand {

	public McuComSendAlarmsSMS() {
		super(0x10);
	}

	@Override
	public Response execute(byte[] dataPackage) {
		try {
			byte transferId = dataPackage[5];
			String answer = "ALARM"
					+ Alarms.INSTANCE.data2Text(dataPackage, 6);

			SMSMessage msg = new AlarmSMSMessage(answer);
			boolean result = MessageHandler.INSTANCE.send(msg);

			return new EHS6ResAlarmsSentSMS(result, transferId);
		} catch (Exception e) {

			DataLogger.INSTANCE.logException(e);

			// On any failure the response carries transfer id 0, not the id read from the frame.
			return new EHS6ResAlarmsSentSMS(false, (byte) 0);
		}
	}

}

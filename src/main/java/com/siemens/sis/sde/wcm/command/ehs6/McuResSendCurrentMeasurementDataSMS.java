/*
 * Turns the MCU's current-measurement reply into a text SMS for the last command sender. After the
 * ack and transfer id, a 16-bit mask selects which of thirteen fixed fields are converted. The SMS
 * session mutex is notified in every outcome, and the MCU gets the send result and the transfer
 * id.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.mcu.EHS6ResCurrentMeasurementDataSentSMS;
import com.siemens.sis.sde.wcm.command.mcu.McuComSetStringIdentifier;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.datatype.Alarms;
import com.siemens.sis.sde.wcm.util.converter.datatype.BatteryCap;
import com.siemens.sis.sde.wcm.util.converter.datatype.DataConversionInterface;
import com.siemens.sis.sde.wcm.util.converter.datatype.FlowUnit;
import com.siemens.sis.sde.wcm.util.converter.datatype.IEEEFloat;
import com.siemens.sis.sde.wcm.util.converter.datatype.NrOfDecimals;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;
import com.siemens.sis.sde.wcm.util.converter.datatype.TotalType;
import com.siemens.sis.sde.wcm.util.converter.datatype.VolumeUnit;

public class McuResSendCurrentMeasurementDataSMS extends McuCommand
{

	public McuResSendCurrentMeasurementDataSMS()
	{
		super(0xCE);
	}

	/**
	 * The three arrays are parallel: index i corresponds to mask bit i and gives that bit's
	 * converter, prefix and suffix. For example, field 8 renders as "A1 " + text + " mA\n".
	 */
	private static final DataConversionInterface[] 	dataConversions = {Timestamp.INSTANCE, IEEEFloat.INSTANCE, FlowUnit.INSTANCE, NrOfDecimals.INSTANCE,
																	TotalType.INSTANCE, TotalType.INSTANCE, TotalType.INSTANCE, VolumeUnit.INSTANCE,
																	IEEEFloat.INSTANCE, IEEEFloat.INSTANCE, BatteryCap.INSTANCE, Alarms.INSTANCE, IEEEFloat.INSTANCE};

	private static final String[]					prefix = {" ", "FL ", " ", "", "T1 ", "T2 ", "T3 ", "VU ", "A1 ", "A2 ", "BT ", "AL ", "TT "};

	private static final String[]					suffix = {"\n", "", "\n", "", "\n", "\n", "\n", "\n", " mA\n", " V\n", "\n", "\n", " C\n"};
	
	
	@Override
	public Response execute(byte[] dataPackage)
	{
		String answer;
		boolean result = true;
		byte transferID = 0;
		int pos = 5;
		SMSMessage msg;

		try
		{
			byte ack = dataPackage[pos++];
			if (ack == 1)
			{
				transferID = dataPackage[pos++];
				// The mask is big-endian in bytes 7 and 8. For example, bytes 0x01 0x03 give 259,
				// which selects fields 0, 1 and 8.
				int bits = ((dataPackage[pos]&0xFF)<<8) + (dataPackage[pos + 1]&0xFF);
				Logger.debug("Mask = " + bits);
				pos += 2;

				answer = McuComSetStringIdentifier.getIdentifier();
				
				// every field occupies its slot in the package, whether selected by the mask or not
				for(int i=0;i<dataConversions.length;pos +=dataConversions[i].getSize(), ++i)
				{
					if((bits & (1<<i))!=0)
					{
						// Because the bound uses length-1, the package's last byte never counts as
						// field data.
						if(pos + dataConversions[i].getSize()<=dataPackage.length-1)
						{
							String text;
							// A converter that returns empty text adds nothing, not even its
							// prefix or suffix.
							if((text = dataConversions[i].data2Text(dataPackage, pos)).length()>0){
								answer += prefix[i] + text + suffix[i];
							}
						}
						else{
							Logger.error("Data package too short");
							result = false;
							// A too-short package stops parsing and suppresses the SMS entirely.
							break;
						}
					}
				}
				
				if(result){
					msg = new SMSMessage(answer, false);
					// getLastSenderMSISDN also resets the stored sender to null.
					result = MessageHandler.INSTANCE.send(msg, TextCommand.getLastSenderMSISDN());	
				}
			}
			else
			{
				Logger.info("McuResSendCurrentMeasurementDataSMS: NACK received!");

				// On a nack the sender still gets a reply naming the last text command with ERROR.
				msg = new SMSMessage(TextCommand.getLastCommandName() + ": ERROR");
				MessageHandler.INSTANCE.send(msg, TextCommand.getLastSenderMSISDN());	
				result = false;
			}
			
		}
		catch (Exception e)
		{
			DataLogger.INSTANCE.logException(e);
			result = false;
		}
		finally
		{
            synchronized(TextCommand.mutexSMSCommandSession)
			{
				TextCommand.mutexSMSCommandSession.notify();
			}
		}

		// transferID stays 0 on a nack or if reading byte 6 threw.
		return new EHS6ResCurrentMeasurementDataSentSMS(result, transferID);
	}
}

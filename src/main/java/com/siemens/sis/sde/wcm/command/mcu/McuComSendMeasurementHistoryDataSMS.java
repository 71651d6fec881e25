package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.datatype.DataConversionInterface;
import com.siemens.sis.sde.wcm.util.converter.datatype.NrOfDecimals;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;
import com.siemens.sis.sde.wcm.util.converter.datatype.TotalType;

/**
 * Extract measurement history data from the MCU message, and send it as text over the GSM communication channel using SMS
 * @see EHS6ResMeasurementHistoryDataSentSMS
 */
public class McuComSendMeasurementHistoryDataSMS extends McuCommand
{
    public McuComSendMeasurementHistoryDataSMS()
    {
        super(18);
    }

    /** conversions of the data fields, in the order they appear in the data package */
    private static final DataConversionInterface[] dataConversions = new DataConversionInterface[] {
            Timestamp.INSTANCE,
            NrOfDecimals.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE,
            TotalType.INSTANCE, };

    /**
     * Converts the data fields to text and sends them by SMS; empty field texts are skipped.
     * Responds with failure if the data package is too short for all fields.
     */
    public Response execute(byte[] dataPackage)
    {
        int pos, i;

        // read data byte
        pos = 5;
        byte transferId = dataPackage[pos++];
        if (pos + dataConversions[0].getSize() > dataPackage.length - 1)
        {
            Logger.error("Data package too short");

            return new EHS6ResMeasurementHistoryDataSentSMS(false, transferId);
        }

        // extract data fields, convert them to text
        String answer = McuComSetStringIdentifier.getIdentifier() + " " + dataConversions[0].data2Text(dataPackage, pos) + '\n';
        pos += dataConversions[0].getSize();

        for (i = 1; i < dataConversions.length; i++)
        {
            if (pos + dataConversions[i].getSize() > dataPackage.length - 1)
            {
                Logger.error("Data package too short");

                return new EHS6ResMeasurementHistoryDataSentSMS(false, transferId);
            }

            String text = dataConversions[i].data2Text(dataPackage, pos);
            if (text.length() > 0)
            {
                answer += text + " ";
            }

            pos += dataConversions[i].getSize();
        }

        SMSMessage msg = new SMSMessage(answer, false);

        // send data
        boolean result = MessageHandler.INSTANCE.send(msg);

        return new EHS6ResMeasurementHistoryDataSentSMS(result, transferId);
    }
}

/*
 * Handles an MCU request to e-mail measurement history. execute reads the transfer id and a
 * filename from the packet, attaches the file converted to CSV under a prefixed, timestamped name,
 * and sends it through MessageHandler. Only when the signal supervisor allows sending does it mail
 * the data and then, in a second message, any pending logfiles. The data mail alone decides the
 * response; subclasses change the command id, SSL flag, name and response type.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.net.SignalQualitySupervisor;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;
import com.siemens.sis.sde.wcm.util.ConfigUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.Converter;
import com.siemens.sis.sde.wcm.util.converter.CsvConverter;

import java.util.Vector;

/**
 * Convert the measurement history file named in the MCU message to CSV and send it as an e-mail attachment,
 * followed by the pending logfiles.
 * @see EHS6ResMeasurementHistoryDataSentEMail
 */
public class McuComSendMeasurementHistoryDataEMail extends McuCommand
{
    /**
     * Handed to both EMailMessage instances: the data mail and the logfile mail.
     */
    private final boolean isSecure;

    public McuComSendMeasurementHistoryDataEMail()
    {
        this(17, false);
    }

    public McuComSendMeasurementHistoryDataEMail(int commandID, boolean isSecure)
    {
        super(commandID);
        this.isSecure = isSecure;
    }

    public Response execute(byte[] dataPackage)
    {
        boolean result = false;

        String subject = "MAG8000: " + McuComSetStringIdentifier.getIdentifier();

        // transfer id is the first data byte
        byte transferId = dataPackage[5];

        // exclude <substitute> filler from filename
        int dataLen = Math.min(dataPackage.length - 4 - 3, 16);

        try
        {
            // The filename takes at most 16 bytes from offset 6: a 30-byte packet gives min(23,
            // 16) = 16, and a 20-byte one gives 13. A 6-byte packet makes the length negative, so
            // the String constructor throws and the catch answers with failure.
            String transferFilename = new String(dataPackage, 6, dataLen);

            String outputFilename = StringUtils.INSTANCE.format("%s_%s_%s.csv", new Object[] {
                    ConfigUtils.INSTANCE.getTransferFilePrefix(),
                    McuComSetStringIdentifier.getIdentifier(),
                    ClockUtils.getTimeStampForFtpFile(),
            });

            FFSLogger.info("Starting sending email with measurement data: " + outputFilename);

            // When sending is not possible, nothing is sent and result stays false.
            if (SignalQualitySupervisor.INSTANCE.isDataSendingPossible())
            {
                EMailMessage msg = new EMailMessage(subject, isSecure);

                // convert text file to email attachment (uploaded file is CSV)
                Converter c = new CsvConverter();
                msg.attachFile(transferFilename, outputFilename, c);

                // send data
                result = MessageHandler.INSTANCE.send(msg);

                FFSLogger.info("Finished sending email (" + (result ? "success" : "failure") + ") with measurement data: " + outputFilename);

                // Runs whatever the data mail returned; its own errors are logged inside
                // sendLogFiles and never change result.
                sendLogFiles(subject);
            }
        }
        catch (Exception e)
        {
            DataLogger.INSTANCE.logException(e);
            result = false;
        }

        return createResponse(result, transferId);
    }

    private void sendLogFiles(String subject)
    {
        try
        {
            // An empty list sends no mail and leaves FFSLogger untouched; otherwise the send
            // outcome is reported through transferFinished.
            Vector logfiles = FFSLogger.getFilesForTransfer();

            if (logfiles.size() > 0)
            {
                EMailMessage msg = new EMailMessage("Logfiles - " + subject, isSecure);
                msg.attachLogFiles(logfiles);

                boolean result = MessageHandler.INSTANCE.send(msg);

                FFSLogger.transferFinished(result);
            }
        }
        catch (Exception e)
        {
            Logger.error("Error when sending logfiles via email.", e);
        }
    }

    public String getName()
    {
        return "42h";
    }

    public Response createResponse(boolean result, byte transferId)
    {
        return new EHS6ResMeasurementHistoryDataSentEMail(result, transferId);
    }
}

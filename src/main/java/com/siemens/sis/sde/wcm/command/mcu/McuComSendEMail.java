/*
 * Handles an MCU request to e-mail a stored file. execute reads a transfer id and three
 * zero-terminated strings from the packet, builds a timestamped attachment name, and sends the
 * file as a plain-converted attachment through MessageHandler. Parse errors and exceptions are
 * answered the same way as sends, through createResponse. Subclasses can set their own command id
 * and SSL flag through the protected constructor.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.PlainConverter;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;

public class McuComSendEMail extends McuCommand
{
    /**
     * Given to each EMailMessage; false when the object is built by the public constructor.
     */
    private boolean useSsl;

    public McuComSendEMail()
    {
        this(19, false);
    }

    protected McuComSendEMail(int commandId, boolean useSsl)
    {
        super(commandId);
        this.useSsl = useSsl;
    }

    public Response execute(byte[] dataPacket)
    {
        // Set before the try so the catch can echo it; a packet under six bytes throws at the next
        // read and is answered with id 0.
        byte transferId = 0;
        try
        {
            byte[] currentTime = new byte[6];

            int index;

            transferId = dataPacket[5];

            index = 6;
            // Strings begin at offset 6 and each ends at a zero byte: the bytes "a\0b\0c\0" give
            // filename "a", receiver "b" and subject "c"; a -1 means a terminator is missing.
            int filenameEnd = findZero(dataPacket, index);

            if (filenameEnd == -1)
            {
                Logger.error(getName() + ": end of filename string not found in data packet");
                return createResponse(false, transferId);
            }

            String transferFilename = new String(dataPacket, index, filenameEnd - index);
            index = filenameEnd + 1;

            int recvEnd = findZero(dataPacket, index);
            if (recvEnd == -1)
            {
                Logger.error(getName() + ": end of receiver string not found in data packet");
                return createResponse(false, transferId);
            }

            String receiver = new String(dataPacket, index, recvEnd - index);
            index = recvEnd + 1;

            int subjectEnd = findZero(dataPacket, index);
            if (subjectEnd == -1)
            {
                Logger.error(getName() + ": end of subject string not found in data packet");
                return createResponse(false, transferId);
            }

            String subject = new String(dataPacket, index, subjectEnd - index);

            // Writes the current time into the six-byte buffer, which Timestamp then renders as
            // text for the attachment name.
            Clock.INSTANCE.writeTimestamp6Bytes(currentTime, 0);

            String outputFilename = "MAG8000_"
                + McuComSetStringIdentifier.getIdentifier()
                + "_"
                + Timestamp.INSTANCE.data2Text(currentTime, 0)
                + ".txt";

            EMailMessage msg = new EMailMessage(receiver, subject, useSsl);
            boolean result = false;

            msg.attachFile(transferFilename, outputFilename, new PlainConverter());

            result = MessageHandler.INSTANCE.send(msg);

            return createResponse(result, transferId);
        }
        catch (Exception e)
        {
            DataLogger.INSTANCE.logException(e);
            Logger.error(getName(), e);
            return createResponse(false, transferId);
        }
    }

    public String getName()
    {
        return "42";
    }

    public Response createResponse(boolean result, byte transferId)
    {
        return new EHS6ResEMailSent(result, transferId);
    }
}

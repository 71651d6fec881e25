package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;
import com.siemens.sis.sde.wcm.util.ConfigUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.QcConverter;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Implements the sending of a Qualification Certificate file via e-mail
 * (SMTP).
 */
public class McuComSendQualificationCertificateSmtp extends McuCommand {

    /* Indicator, if the SMTP connection shall be encrypted or not. */
    private final boolean useSsl;

    /**
     * Creates an object of <code>McuComSendQualificationCertificateSmtp</code>
     * class.
     */
    public McuComSendQualificationCertificateSmtp() {
	this(29, false);
    }

    /**
     * Creates an object of <code>McuComSendQualificationCertificateSmtp</code>
     * class.
     * 
     * @param commandID
     *            ID of this MCU command.
     * @param useSsl
     *            <code>true</code> - SMTP transfer via SMTPS shall be done.
     *            <code>false</code> - SMTP transfer via SMTP shall be done.
     */
    public McuComSendQualificationCertificateSmtp(int commandID, boolean useSsl) {
	super(commandID);
	this.useSsl = useSsl;
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#execute(byte[])
     */
    public Response execute(byte[] dataPackage) {
	boolean result = false;
	byte transferId = 0;
	String subject = "MAG8000: " + McuComSetStringIdentifier.getIdentifier()
		+ " QC";

	Logger.debug(getName() + ".execute: Starting sending mail.");

	try {
	    // <transfer id>
	    transferId = dataPackage[5];
	    int dataLen = Math.min(dataPackage.length - 4 - 3, 16);
	    // <transfer file name>
	    String transferFilename = new String(dataPackage, 6, dataLen);
	    if (!isPlainFileName(transferFilename)) {
		throw new IOException("Invalid file name");
	    }

	    FileConnection fc = (FileConnection) Connector.open(
		    ConfigurationManager.TEMP_FOLDER + transferFilename, Connector.READ_WRITE);
	    if (fc.exists()) {
		fc.close();
	    } else {
		fc.close();
		throw new IOException("File does not exist");
	    }

	    String receiver = CommandInterpreter.INSTANCE.getMessageReceiver();
	    Logger.debug(getName() + ".execute: receiver = " + receiver);

	    if (receiver != null) {
		String outputFilename = StringUtils.INSTANCE.format(
			"%s_%s_QC_%s.xhtml",
			new Object[] {
				ConfigUtils.INSTANCE.getTransferFilePrefix(),
				McuComSetStringIdentifier.getIdentifier(),
				ClockUtils.getTimeStampForFtpFile() });

		EMailMessage msg = new EMailMessage(receiver, subject, useSsl);
		msg.attachFile(transferFilename, outputFilename,
			new QcConverter());
		result = MessageHandler.INSTANCE.send(msg);
	    }
	} catch (Exception e) {
	    DataLogger.INSTANCE.logException(e);
	    Logger.error(getName(), e);
	    result = false;
	} finally {
	    synchronized (TextCommand.mutexSMSCommandSession) {
		TextCommand.mutexSMSCommandSession.notify();
	    }
	}

	return createResponse(result, transferId);
    }

    /**
     * Checks that the given name denotes a file directly inside the temp
     * folder.
     * 
     * @param name
     *            file name to check.
     * @return <code>true</code> if the name contains no path elements.
     */
    private static boolean isPlainFileName(String name) {
	if (name.equals(".") || name.equals("..")) {
	    return false;
	}
	return name.indexOf('/') < 0 && name.indexOf('\\') < 0
		&& name.indexOf('%') < 0;
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#getName()
     */
    public String getName() {
	return "42q";
    }

    /**
     * Create the response object.
     * 
     * @param result
     *            <code>true</code> if the mail was sent.
     * @param transferId
     *            ID of the transfer.
     * @return instance of response object.
     */
    public Response createResponse(boolean result, byte transferId) {
	return new EHS6ResQualificationCertificateSmtp(result, transferId);
    }

}

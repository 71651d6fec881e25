package com.siemens.sis.sde.wcm.command.mcu;

import com.galsatia.io.ATCommandFailedException;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ftp.FtpClient;
import com.siemens.sis.sde.wcm.ftp.FtpDefaultServerInfo;
import com.siemens.sis.sde.wcm.gprs.GprsHandler;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;
import com.siemens.sis.sde.wcm.util.ConfigUtils;
import com.siemens.sis.sde.wcm.util.FileUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.QcConverter;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Implements the sending of an XML Qualification Certificate file via FTP(S).
 */
public class McuComSendQualificationCertificateFtp extends McuCommand {

    /* Indicator, if the FTP connection shall be encrypted or not. */
    private final boolean isSecure;

    /**
     * Creates an object of <code>McuComSendQualificationCertificateFtp</code>
     * class.
     */
    public McuComSendQualificationCertificateFtp() {
	this(31, false);
    }

    /**
     * Creates an object of <code>McuComSendQualificationCertificateFtp</code>
     * class.
     * 
     * @param commandID
     *            ID of this MCU command.
     * @param isSecure
     *            <code>true</code> - FTP transfer via FTPS shall be done.
     *            <code>false</code> - FTP transfer via FTP shall be done.
     */
    protected McuComSendQualificationCertificateFtp(int commandID,
	    boolean isSecure) {
	super(commandID);
	this.isSecure = isSecure;
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#execute(byte[])
     */
    public Response execute(byte[] dataPackage) {
	byte transferId = 0;
	boolean result = false;
	FileConnection fc = null;
	InputStream fileInput = null;
	GprsHandler gprs = null;
	FtpClient client = null;

	try {
	    // <transfer id>
	    transferId = dataPackage[5];
	    int dataLen = Math.min(dataPackage.length - 4 - 3, 16);
	    // <transfer file name>
	    String transferFilename = new String(dataPackage, 6, dataLen);
	    if (!isPlainFileName(transferFilename)) {
		throw new IOException("Invalid file name");
	    }

	    fc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER
		    + transferFilename);
	    Logger.debug(getName() + ".execute: MCU QC receieved, size : "
		    + fc.fileSize());
	    fc.close();

	    String outputFilename = StringUtils.INSTANCE.format(
		    "%s_%s_QC_%s.xhtml", new Object[] {
		    ConfigUtils.INSTANCE.getTransferFilePrefix(),
		    McuComSetStringIdentifier.getIdentifier(),
		    ClockUtils.getTimeStampForFtpFile() });

	    // Convert XML file to XHTML file format
	    FileUtils.INSTANCE.convertFile(ConfigurationManager.TEMP_FOLDER
		    + transferFilename, ConfigurationManager.TEMP_FOLDER
		    + outputFilename, new QcConverter());

	    // Open gprs connection
	    gprs = new GprsHandler();
	    gprs.initialize(ConfigurationManager.INSTANCE
		    .getStringValue("GPRS_APN"),
		    ConfigurationManager.INSTANCE
			    .getStringValue("GPRS_User"),
		    ConfigurationManager.INSTANCE
			    .getStringValue("GPRS_Pwd"),
		    60);
	    Logger.debug(ConfigurationManager.INSTANCE
		    .getStringValue("GPRS_APN"));
	    Logger.debug(ConfigurationManager.INSTANCE
		    .getStringValue("GPRS_User"));

	    // Open ftp connection
	    String host = ConfigurationManager.INSTANCE
		    .getStringValue("FTP_Host");
	    int port = ConfigurationManager.INSTANCE
		    .getIntegerValue("FTP_Port");
	    String user = ConfigurationManager.INSTANCE
		    .getStringValue("FTP_User");
	    String pass = ConfigurationManager.INSTANCE
		    .getStringValue("FTP_Pass");
	    String dir = ConfigurationManager.INSTANCE
		    .getStringValue("FTP_Dir");

	    // Fall back to a default anonymous server if no host is configured
	    if (host.equalsIgnoreCase("NULL")) {
		host = FtpDefaultServerInfo.HOST;
		port = FtpDefaultServerInfo.PORT;
		user = FtpDefaultServerInfo.USERNAME;
		pass = FtpDefaultServerInfo.PASSWORD;
		dir = FtpDefaultServerInfo.DIRECTORY;
	    }

	    client = new FtpClient(host, port, user, pass, isSecure);
	    Logger.debug("Open converted file: file:///a:/temp/"
		    + outputFilename);
	    fc = (FileConnection) Connector.open(
		    ConfigurationManager.TEMP_FOLDER + outputFilename,
		    Connector.READ_WRITE);
	    Logger.debug("Converted file: - "
		    + ((fc.exists()) ? "exists." : "not found!"));
	    fileInput = fc.openInputStream();
	    client.changeWorkingDirectory(dir);
	    client.uploadFile(fileInput, outputFilename);
	    client.quit();
	    result = true;
	} catch (Exception e) {
	    Logger.error("40.execute() - " + e.getMessage());
	    DataLogger.INSTANCE.logException(e);
	} finally {
	    if (fileInput != null) {
		try {
		    fileInput.close();
		} catch (IOException ioe) {
		    DataLogger.INSTANCE.logException(ioe);
		}
	    }

	    if (fc != null) {
		try {
		    fc.close();
		} catch (IOException ioe) {
		    DataLogger.INSTANCE.logException(ioe);
		}
	    }

	    if (client != null) {
		try {
		    client.disconnect();
		} catch (IOException ioe) {
		    DataLogger.INSTANCE.logException(ioe);
		}
	    }

	    if (gprs != null) {
		try {
		    gprs.printErrors();
		    gprs.deactivatePDPContext();
		    gprs.destroy();
		} catch (ATCommandFailedException e1) {
		    DataLogger.INSTANCE.logException(e1);
		} catch (IllegalStateException e1) {
		    DataLogger.INSTANCE.logException(e1);
		} catch (IOException e1) {
		    DataLogger.INSTANCE.logException(e1);
		}
	    }
	    synchronized (TextCommand.mutexSMSCommandSession) {
		TextCommand.mutexSMSCommandSession.notify();
	    }
	}
	if (!result) {
	    DataLogger.INSTANCE
		    .logOutgoingEMailFtp(ConfigurationManager.INSTANCE
			    .getStringValue("FTP_Host"));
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
	return "40q";
    }

    /**
     * Create the response object.
     * 
     * @param result
     *            <code>true</code> if the transfer succeeded.
     * @param transferId
     *            ID of the transfer.
     * @return instance of response object.
     */
    public Response createResponse(boolean result, byte transferId) {
	return new EHS6ResQualificationCertificateFtp(result, transferId);
    }
}

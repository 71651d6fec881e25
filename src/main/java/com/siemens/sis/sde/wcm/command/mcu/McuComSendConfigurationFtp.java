/*
 * Appends the current configuration to a temporary file named in the frame, then uploads that file
 * to an FTP server over a GPRS connection. Host, port, user, password and directory come from the
 * configuration, or from FtpDefaultServerInfo when the host is NULL. The upload name joins the
 * transfer file prefix, the identifier and a timestamp. The finally block releases all resources
 * and wakes a waiter on the SMS session monitor. A failed upload is recorded with the data logger
 * before createResponse builds the reply.
 */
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
import com.siemens.sis.sde.wcm.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class McuComSendConfigurationFtp extends McuCommand {
	/**
	 * Passed to FtpClient; the FTPS subclass sets it true.
	 */
	private final boolean isSecure;

	public McuComSendConfigurationFtp() {
		this(0x16, false);
	}

	protected McuComSendConfigurationFtp(final int commandID,
			final boolean isSecure) {
		super(commandID);
		this.isSecure = isSecure;
	}

	@Override
	public Response execute(byte[] dataPackage) {
		byte transferId = 0;
		String transferFilename;
		String outputFilename;
		int dataLen;
		FileConnection fc = null;
		InputStream fileInput = null;
		GprsHandler gprs = null;
		FtpClient client = null;
		boolean result = false;
		try {
			// Read File specs from EHS.
			transferId = dataPackage[5];
			// Same name rule as the mail command: frame length minus 7, capped at 16 bytes from
			// offset 6, so a 30-byte frame yields 16.
			dataLen = Math.min(dataPackage.length - 4 - 3, 16);
			transferFilename = checkFileName(new String(dataPackage, 6, dataLen));

			// Access file
			fc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER
					+ transferFilename);

			Logger.debug(getName() + ".execute: MCU config receieved, size : "
					+ fc.fileSize());

			// Write the config to file
			OutputStream os = fc.openOutputStream(fc.fileSize());
			// The stream was opened at the current file size, so a newline and then the
			// configuration text are added after whatever the file already holds.
			os.write('\n');
			Logger.debug(getName() + ".execute: Storing GSM config to file : "
					+ ConfigurationManager.INSTANCE.getConfiguration()
							.getBytes().length);

			os.write(ConfigurationManager.INSTANCE.getConfiguration().getBytes());
			os.flush();
			os.close();
			fc.close();

			// The connection closed after writing is reopened here so that the appended file can
			// be read back for the upload.
			fc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER
					+ transferFilename, Connector.READ_WRITE);

			outputFilename = StringUtils.INSTANCE.format(
					"%s_%s_Configuration_%s.txt", new Object[] {
							ConfigUtils.INSTANCE.getTransferFilePrefix(),
							McuComSetStringIdentifier.getIdentifier(),
							ClockUtils.getTimeStampForFtpFile() });

			// prepare and activate the gprs connection
			gprs = new GprsHandler();
			gprs.initialize(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_APN"),
					ConfigurationManager.INSTANCE.getStringValue("GPRS_User"),
					ConfigurationManager.INSTANCE.getStringValue("GPRS_Pwd"),
					60);

			Logger.debug(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_APN"));
			Logger.debug(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_User"));

			// get data from configuration manager for connecting to ftp server

			String host = ConfigurationManager.INSTANCE
					.getStringValue("FTP_Host");
			int port = ConfigurationManager.INSTANCE.getIntegerValue("FTP_Port");
			String user = ConfigurationManager.INSTANCE
					.getStringValue("FTP_User");
			String pass = ConfigurationManager.INSTANCE
					.getStringValue("FTP_Pass");
			String dir = ConfigurationManager.INSTANCE
					.getStringValue("FTP_Dir");

			// use default ftp server parameters when the host is configured
			// as NULL
			if (host.equalsIgnoreCase("NULL")) {
				// The NULL check ignores case, and all five connection values are replaced
				// together.
				host = FtpDefaultServerInfo.HOST;
				port = FtpDefaultServerInfo.PORT;
				user = FtpDefaultServerInfo.USERNAME;
				pass = FtpDefaultServerInfo.PASSWORD;
				dir = FtpDefaultServerInfo.DIRECTORY;
			}
			client = new FtpClient(host, port, user, pass, isSecure);

			// The file stream is opened before the directory change and upload; quit runs only
			// after a successful upload, and result becomes true only then.
			fileInput = fc.openInputStream();
			client.changeWorkingDirectory(dir);
			client.uploadFile(fileInput, outputFilename);
			client.quit();
			result = true;
		} catch (Exception e) {
			Logger.error("40.execute() - " + e.getMessage());
			DataLogger.INSTANCE.logException(e);
		} finally {
			// Cleanup order is file stream, file connection, FTP disconnect, then the GPRS calls.
			// Each group has its own try, so a failure in one group is logged and the next group
			// still runs.
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}
			if (client != null) {
				try {
					client.disconnect();
				} catch (IOException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}

			if (gprs != null) {
				try {
					gprs.printErrors();
					gprs.deactivatePDPContext();
					gprs.destroy();
				} catch (ATCommandFailedException e) {
					DataLogger.INSTANCE.logException(e);
				} catch (IllegalStateException e) {
					DataLogger.INSTANCE.logException(e);
				} catch (IOException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}
			synchronized (TextCommand.mutexSMSCommandSession) {
				TextCommand.mutexSMSCommandSession.notify();
			}
		}
		// record the failed transmission
		if (result == false) {
			// Failures are recorded against the configured FTP_Host value, which is read again
			// here.
			DataLogger.INSTANCE.logOutgoingEMailFtp(ConfigurationManager.INSTANCE
					.getStringValue("FTP_Host"));
		}
		return createResponse(result, transferId);
	}

	public String getName() {
		return "40c";
	}

	/**
	 * Throws IOException for names with a slash, backslash, percent sign or two consecutive dots;
	 * execute's catch then logs the failure and yields a false result.
	 */
	private static String checkFileName(final String name) throws IOException {
		if (name.indexOf('/') != -1 || name.indexOf('\\') != -1
				|| name.indexOf('%') != -1 || name.indexOf("..") != -1) {
			throw new IOException("Invalid file name");
		}
		return name;
	}

	public Response createResponse(boolean result, byte transferId) {
		return new EHS6ResConfigurationSentFtp(result,
				transferId);
	}

}

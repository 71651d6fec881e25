/*
 * Appends the current configuration to a temporary file named in the frame, then mails that file
 * to the configured message receiver. The transfer id and file name are read from the frame, and
 * the file must already exist; the configuration goes after a newline at its end. The result is
 * false on any error or when no receiver is set. createResponse turns it into the reply, and
 * subclasses override that method along with getName.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ConfigUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.PlainConverter;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class McuComSendConfiguration extends McuCommand {
	/**
	 * Passed to EMailMessage; the no-argument constructor sets it false.
	 */
	private final boolean useSsl;

	public McuComSendConfiguration() {
		this(0x14, false);
	}

	public McuComSendConfiguration(final int commandID, final boolean useSsl) {
		super(commandID);
		this.useSsl = useSsl;
	}

	@Override
	public Response execute(byte[] dataPackage) {

		boolean result = false;
		byte transferId = 0;
		String subject = "MAG8000: " + McuComSetStringIdentifier.getIdentifier()
				+ " Configuration";
		Logger.debug(getName() + ".execute: Starting sending mail.");

		try {
			// Read file specs from ehs.

			transferId = dataPackage[5];
			// Name length is the frame length minus 7, capped at 16: a 20-byte frame gives 13
			// bytes from offset 6, a 30-byte frame gives 16.
			int dataLen = Math.min(dataPackage.length - 4 - 3, 16);
			String transferFilename = checkFileName(new String(dataPackage, 6,
					dataLen));
			FileConnection fc;

			fc = (FileConnection) Connector
					.open(ConfigurationManager.TEMP_FOLDER + transferFilename,
							Connector.READ_WRITE);

			if (!fc.exists()) {
				fc.close();
				throw new IOException("File does not exist");
			}

			// Opening the stream at the current file size appends, so the existing content is
			// kept.
			OutputStream os = fc.openOutputStream(fc.fileSize());

			os.write('\n');
			os.write(ConfigurationManager.INSTANCE.getConfiguration()
					.getBytes());
			os.close();
			fc.close();

			String receiver = CommandInterpreter.INSTANCE.getMessageReceiver();
			Logger.debug(getName() + ".execute: receiver = " + receiver);
			// If no receiver specified, do not send
			if (receiver != null) {

				String outputFilename = StringUtils.INSTANCE.format(
						"%s_%s_Configuration.txt",
						new Object[] { ConfigUtils.INSTANCE
								.getTransferFilePrefix(),
								McuComSetStringIdentifier.getIdentifier() });

				final EMailMessage msg = new EMailMessage(receiver, subject,
						useSsl);

				msg.attachFile(transferFilename, outputFilename,
						new PlainConverter());
				result = MessageHandler.INSTANCE.send(msg);
			}
		} catch (Exception e) {

			DataLogger.INSTANCE.logException(e);

			Logger.error(getName(), e);
			result = false;
		} finally {
			// Runs on every path, so a thread waiting on this monitor is woken even when sending
			// fails.
			synchronized (TextCommand.mutexSMSCommandSession) {
				TextCommand.mutexSMSCommandSession.notify();
			}
		}

		return createResponse(result, transferId);
	}

	public String getName() {
		return "42c";
	}

	/**
	 * Throws IOException for names containing a slash, backslash, percent sign or two dots in a
	 * row; the caller's catch turns that into a false result.
	 */
	private static String checkFileName(final String name) throws IOException {
		if (name.indexOf('/') != -1 || name.indexOf('\\') != -1
				|| name.indexOf('%') != -1 || name.indexOf("..") != -1) {
			throw new IOException("Invalid file name");
		}
		return name;
	}

	public Response createResponse(boolean result, byte transferId) {
		return new EHS6ResConfigurationSent(result, transferId);
	}

}

/*
 * Runs an NTP time sync on request and reports whether it succeeded. It brings up a GPRS handler
 * with the configured APN and credentials, then builds an NtpClient for the configured server and
 * port over an NtpLocalClock. It then synchronizes and logs the round trip delay, the clock offset
 * and the new local time. The client and the GPRS handler are released in the finally block, and
 * the boolean result goes back in an EHS6ResNtpSyncFinished frame.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.galsatia.io.ATCommandFailedException;
import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.gprs.GprsHandler;
import com.siemens.sis.sde.wcm.ntp.NtpClient;
import com.siemens.sis.sde.wcm.ntp.NtpLocalClock;
import com.siemens.sis.sde.wcm.ntp.NtpSyncResult;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;
import java.util.Date;

/**
 * This command is used to remotely trigger an NTP sync on the WCM. The result
 * of the NTP sync is returned to the MCU as a frame.
 * 
 * The WCM replies with a NtpSyncFinished frame.
 */
public class McuComRequestNtpSync extends McuCommand {

	public McuComRequestNtpSync() {
		super(0x17);
	}

	@Override
	public Response execute(byte[] dataPackage) {
		GprsHandler gprs = null;
		NtpClient ntp = null;
		boolean result = false;

		// Only the four exception types caught below are handled; any other exception leaves
		// execute once the finally block has run, and no response is built.
		try {

			gprs = new GprsHandler();
			// Initialization comes before the NtpClient is built, so a failure here skips the sync
			// and result stays false.
			gprs.initialize(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_APN"),
					ConfigurationManager.INSTANCE.getStringValue("GPRS_User"),
					ConfigurationManager.INSTANCE.getStringValue("GPRS_Pwd"),
					60);

			Logger.debug(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_APN"));
			Logger.debug(ConfigurationManager.INSTANCE
					.getStringValue("GPRS_User"));

			// Initiate a new NtpClient object
			final NtpLocalClock clock = new NtpLocalClock();

			// NTP Server host name
			final String ntpHostName = ConfigurationManager.INSTANCE
					.getStringValue("NTP_Server");

			// NTP Server port
			final int ntpPort = ConfigurationManager.INSTANCE
					.getIntegerValue("NTP_Port");

			ntp = new NtpClient(clock, ntpHostName, ntpPort);

			// perform the sync
			NtpSyncResult syncResult = ntp.synchronizeTime();

			// show some info about the sync result
			Logger.debug("37.execute() - NTP sync finished, round trip delay : "
					+ syncResult.getRoundTripDelay() + " ms");
			Logger.debug("37.execute() - Clock offset before sync: "
					+ syncResult.getClockOffset() + " ms");

			// show the new system time
			final String dateFormat = new Date(Clock.INSTANCE.getTimeMillis())
					.toString();

			// remove the "GMT+..." zone token from the date string
			final int zoneStart = dateFormat.indexOf("GMT+");
			final int zoneEnd = dateFormat.indexOf(" ", zoneStart);

			// Example: if "GMT+" starts at index 20 and the next space is at 29, the kept text is
			// characters 0 to 19 plus everything from 30 on, which drops the token and its
			// trailing space. When either indexOf returns -1, the date string is logged unchanged.
			String fixedFormat = dateFormat;
			if (zoneStart != -1 && zoneEnd != -1) {
				fixedFormat = dateFormat.substring(0, zoneStart)
						+ dateFormat.substring(zoneEnd + 1);
			}

			Logger.debug("37.execute() - Local time after sync : "
					+ fixedFormat);
			// Reached only when every step above completed without throwing.
			result = true;
		} catch (final IllegalStateException e) {
			DataLogger.INSTANCE.logException(e);
			FFSLogger
					.error("37.execute() - IllegalStateException during NTP sync: "
							+ e.getMessage());

		} catch (final ATCommandFailedException e) {
			DataLogger.INSTANCE.logException(e);
			FFSLogger
					.error("37.execute() - ATCommandFailedException during NTP sync: "
							+ e.getMessage());

		} catch (final IllegalArgumentException e) {
			DataLogger.INSTANCE.logException(e);
			FFSLogger
					.error("37.execute() - IllegalArgumentException during NTP sync: "
							+ e.getMessage());

		} catch (final IOException e) {
			DataLogger.INSTANCE.logException(e);
			FFSLogger
					.error("37.execute() - IOException during NTP sync: "
							+ e.getMessage());
		} finally {
			// The NTP client is closed before the GPRS handler is destroyed; a close failure is
			// logged and does not prevent the GPRS teardown.
			if (ntp != null) {
				try {
					ntp.close();
					ntp = null;
				} catch (final IOException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}

			if (gprs != null) {
				try {
					gprs.destroy();
					gprs = null;
				} catch (IOException e) {
					DataLogger.INSTANCE.logException(e);
				} catch (ATCommandFailedException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}
		}
		return new EHS6ResNtpSyncFinished(result);
	}

}

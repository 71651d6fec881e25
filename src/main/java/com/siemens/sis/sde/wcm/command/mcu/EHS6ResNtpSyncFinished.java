/*
 * Builds the NTP-sync-finished response as a 13-byte package whose byte 5 holds 0xFF on success or
 * 0 otherwise, followed by a timestamp from Clock.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for NtpSyncFinished response
 * 
 */
public class EHS6ResNtpSyncFinished extends Response {
	private static final byte CMD_ID = (byte) 0x97;

	public EHS6ResNtpSyncFinished(boolean result) {
		super(13, CMD_ID);
		packageData[5] = result ? (byte) 0xFF : (byte) 0;
		// The six timestamp bytes fill offsets 6 to 11.
		Clock.INSTANCE.writeTimestamp6Bytes(packageData, 6);
	}
}

/*
 * Builds the FTP variant of the measurement-history-sent response with command 0x95, passing on
 * the transfer id and result.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class EHS6ResMeasurementHistoryDataSentFtp extends Response {
	public static final byte CMD_ID = (byte) 0x95;

	public EHS6ResMeasurementHistoryDataSentFtp(boolean result,
			byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

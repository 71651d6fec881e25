/*
 * Builds the FTPS variant of the measurement-history-sent response with command 0x9B, passing on
 * the transfer id and result.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class EHS6ResMeasurementHistoryDataSentFtps extends Response {
	public static final byte CMD_ID = (byte) 0x9B;

	public EHS6ResMeasurementHistoryDataSentFtps(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

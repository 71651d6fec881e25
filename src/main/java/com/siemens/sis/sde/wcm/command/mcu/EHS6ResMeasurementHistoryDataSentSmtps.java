/*
 * Builds the SMTPS variant of the measurement-history-sent response with command 0x98, passing on
 * the transfer id and the result.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class EHS6ResMeasurementHistoryDataSentSmtps extends Response {
	public static final byte CMD_ID = (byte) 0x98;

	public EHS6ResMeasurementHistoryDataSentSmtps(boolean result,
			byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

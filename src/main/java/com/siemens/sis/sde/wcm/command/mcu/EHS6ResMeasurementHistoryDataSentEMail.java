/*
 * Builds the measurement-history-sent-by-e-mail response, passing command 0x91, the transfer id
 * and the result to Response.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class EHS6ResMeasurementHistoryDataSentEMail extends Response {
	public static final byte CMD_ID = (byte) 0x91;

	public EHS6ResMeasurementHistoryDataSentEMail(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

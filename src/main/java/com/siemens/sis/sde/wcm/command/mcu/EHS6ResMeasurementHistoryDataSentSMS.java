package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for measurement history data sent SMS response
 */
public class EHS6ResMeasurementHistoryDataSentSMS extends Response {
	public static final byte CMD_ID = (byte) 0x92;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResMeasurementHistoryDataSentSMS(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

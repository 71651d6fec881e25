package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for measurement data sent SMS response
 */
public class EHS6ResCurrentMeasurementDataSentSMS extends Response {
	public static final byte CMD_ID = (byte) 0x8E;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResCurrentMeasurementDataSentSMS(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

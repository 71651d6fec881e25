package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for alarms cleared sent SMS response
 */
public class EHS6ResAlarmsClearedSentSMS extends Response {
	public static final byte CMD_ID = (byte) 0x80;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResAlarmsClearedSentSMS(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

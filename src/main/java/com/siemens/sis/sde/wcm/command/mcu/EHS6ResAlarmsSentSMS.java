package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for alarms sent SMS response
 */
public class EHS6ResAlarmsSentSMS extends Response {
	public static final byte CMD_ID = (byte) 0x90;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResAlarmsSentSMS(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

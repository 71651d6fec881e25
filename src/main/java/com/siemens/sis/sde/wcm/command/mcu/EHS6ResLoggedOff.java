package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for logged off response
 * 
 */
public class EHS6ResLoggedOff extends Response {
	private static final byte CMD_ID = (byte) 0x89;

	/**
	 * @param result
	 *            true (logged off) / false (still registered)
	 */
	public EHS6ResLoggedOff(boolean result) {
		super(CMD_ID, result);
	}
}

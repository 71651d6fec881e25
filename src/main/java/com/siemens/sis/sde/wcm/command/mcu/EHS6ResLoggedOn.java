package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * class for logged on response
 * 
 */
public class EHS6ResLoggedOn extends Response {
	private static final byte CMD_ID = (byte) 0x88;

	/**
	 * @param result
	 *            true (registration succeeded) false (registration failed)
	 */
	public EHS6ResLoggedOn(boolean result) {
		super(CMD_ID, result);
	}
}

/*
 * Builds the reset-done response, which carries only its command id 0x87 and no result or transfer
 * id.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Resetted response
 * 
 */
public class EHS6ResResetted extends Response {
	private static final byte CMD_ID = (byte) 0x87;

	/**
	 * Constructor
	 */
	public EHS6ResResetted() {
		super(CMD_ID);
	}
}

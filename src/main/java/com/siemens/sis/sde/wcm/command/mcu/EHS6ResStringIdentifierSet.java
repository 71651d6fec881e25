package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for set user identifier response
 * 
 */
public class EHS6ResStringIdentifierSet extends Response {
	public static final byte CMD_ID = (byte) 0x8B;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true (Saved to flash) false (something went wrong)
	 */
	public EHS6ResStringIdentifierSet(boolean result) {
		super(CMD_ID, result);
	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for time set response class
 * 
 */
public class EHS6ResTimeSet extends Response {

	public static final byte CMD_ID = (byte) 0x8A;

	/**
	 * Constructor
	 * 
	 * @param result
	 *            true (timestamp saved) / false (something went wrong)
	 */
	public EHS6ResTimeSet(boolean result) {
		super(CMD_ID, result);
	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Powering Down response
 * 
 */
public class EHS6ResPoweringDown extends Response {
	private static final byte CMD_ID = (byte) 0x86;

	/**
	 * Constructor
	 */
	public EHS6ResPoweringDown() {
		super(CMD_ID);
	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for return of current status
 * 
 */
public class EHS6ResStatus extends Response {
	public static final byte CMD_ID = (byte) 0x85;

	/**
	 * @param stat
	 *            current status
	 */
	public EHS6ResStatus(int stat) {
		super(7, CMD_ID);
		packageData[5] = (byte) (stat & 0x00FF);
		packageData[6] = (byte) ((stat >> 8) & 0x00FF);
	}
}

/*
 * Builds the e-mail-sent response from a result flag and transfer id under command 0x93.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class EHS6ResEMailSent extends Response {
	public static final byte CMD_ID = (byte) 0x93;
	
	public EHS6ResEMailSent(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

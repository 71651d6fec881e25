package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for SMTPS Sent response
 * 
 */
public class EHS6ResSmtpsSent extends Response {
	public static final byte CMD_ID = (byte) 0x99;

	/**
	 * @param result
	 *            true (message sent successfully) / false (message sending
	 *            failed)
	 */
	public EHS6ResSmtpsSent(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Configuration Sent Smtps Response
 * 
 */
public class EHS6ResConfigurationSentSmtps extends
		Response {
	public static final byte CMD_ID = (byte) 0x9A;

	/**
	 * 
	 * @param result
	 *            true for success, false for failure
	 */
	public EHS6ResConfigurationSentSmtps(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

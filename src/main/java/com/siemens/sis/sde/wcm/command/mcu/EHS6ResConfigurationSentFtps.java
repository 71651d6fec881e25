package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Configuration Sent Ftps Response
 * 
 */
public class EHS6ResConfigurationSentFtps extends
		Response {
	public static final byte CMD_ID = (byte) 0x9C;

	/**
	 * @param result
	 *            true for success, false for failure
	 */
	public EHS6ResConfigurationSentFtps(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}
}

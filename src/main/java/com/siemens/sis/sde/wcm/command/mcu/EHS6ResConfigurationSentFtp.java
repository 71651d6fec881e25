package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Configuration Sent Ftp Response
 * 
 */
public class EHS6ResConfigurationSentFtp extends
		Response {

	public static final byte CMD_ID = (byte) 0x96;

	/**
	 * @param result
	 *            true for success, false for failure
	 */
	public EHS6ResConfigurationSentFtp(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

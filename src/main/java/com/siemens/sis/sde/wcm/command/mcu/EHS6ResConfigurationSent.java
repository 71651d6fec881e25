package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for Configuation Sent Response
 * 
 */
public class EHS6ResConfigurationSent extends
		Response {
	public static final byte CMD_ID = (byte) 0x94;

	/**
	 * @param result
	 *            true for success, false for failure
	 */
	public EHS6ResConfigurationSent(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

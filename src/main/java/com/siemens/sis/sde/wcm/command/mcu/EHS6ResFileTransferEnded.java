package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for File Transfer Ended Response
 * 
 */
public class EHS6ResFileTransferEnded extends Response {
	public static final byte CMD_ID = (byte) 0x84;

	/**
	 * Constructor for File Transfer Ended Response
	 * 
	 * @param transferId
	 * @param result
	 */
	public EHS6ResFileTransferEnded(byte transferId, boolean result) {
		super(8, CMD_ID);
		packageData[5] = transferId;
		packageData[6] = result ? (byte) 1 : (byte) 0;
	}
}

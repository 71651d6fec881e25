package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for File Transfer Response
 * 
 */
public class EHS6ResFileTransfer extends Response {
	public static final byte CMD_ID = (byte) 0x83;

	/**
	 * Constructor for File Transfer Response
	 * 
	 * @param transferId
	 * @param fragmentCounter
	 * @param result
	 */
	public EHS6ResFileTransfer(byte transferId, int fragmentCounter,
			boolean result) {
		super(10, CMD_ID);
		packageData[7] = (byte) (fragmentCounter & 0x00FF);
		packageData[6] = (byte) ((fragmentCounter & 0xFF00) >> 8);
		packageData[5] = transferId;
		packageData[8] = result ? (byte) 1 : (byte) 0;
	}

	/**
	 * Constructor for a File Transfer Response without payload
	 * 
	 */
	public EHS6ResFileTransfer() {
		super(6, CMD_ID);
	}
}

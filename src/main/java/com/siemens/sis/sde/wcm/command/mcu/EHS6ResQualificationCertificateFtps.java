package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for QualificationVerificationCertificate sent Ftps response
 * 
 */
public class EHS6ResQualificationCertificateFtps extends
		Response {
	public static final byte CMD_ID = (byte) 0xA0;

	/**
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResQualificationCertificateFtps(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

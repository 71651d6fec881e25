package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for QualificationVerificationCertificate sent Smtps response
 * 
 */
public class EHS6ResQualificationCertificateSmtps extends
		Response {
	public static final byte CMD_ID = (byte) 0x9E;

	/**
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResQualificationCertificateSmtps(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

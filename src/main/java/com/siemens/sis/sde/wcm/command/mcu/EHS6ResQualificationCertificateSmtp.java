package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for QualificationVerificationCertificate sent Smtp response
 * 
 */
public class EHS6ResQualificationCertificateSmtp extends
		Response {
	public static final byte CMD_ID = (byte) 0x9D;

	/**
	 * 
	 * @param result
	 *            true / false
	 * @param transferId
	 */
	public EHS6ResQualificationCertificateSmtp(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

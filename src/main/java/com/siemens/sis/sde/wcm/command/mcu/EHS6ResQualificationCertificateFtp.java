/*
 * Builds the response for a qualification certificate sent over FTP, carrying command 0x9F, the
 * transfer id and the result flag to Response.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for QualificationVerificationCertificate sent Ftp response
 * 
 */
public class EHS6ResQualificationCertificateFtp extends
		Response {
	public static final byte CMD_ID = (byte) 0x9F;

	public EHS6ResQualificationCertificateFtp(boolean result, byte transferId) {
		super(CMD_ID, transferId, result);
	}

}

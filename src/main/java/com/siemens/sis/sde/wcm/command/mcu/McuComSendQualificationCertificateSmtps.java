package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Implements the sending of an XML Qualification Certificate file via SMTPS.
 */
public class McuComSendQualificationCertificateSmtps extends
	McuComSendQualificationCertificateSmtp {

    /**
     * Creates an object of <code>McuComSendQualificationCertificateSmtps</code>
     * class.
     */
    public McuComSendQualificationCertificateSmtps() {
	super(30, true);
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#getName()
     */
    public String getName() {
	return "43q";
    }

    /**
     * Create the response object.
     * 
     * @param result
     *            <code>true</code> if the mail was sent.
     * @param transferId
     *            ID of the transfer.
     * @return instance of response object.
     */
    public Response createResponse(boolean result, byte transferId) {
	return new EHS6ResQualificationCertificateSmtps(result, transferId);
    }
}

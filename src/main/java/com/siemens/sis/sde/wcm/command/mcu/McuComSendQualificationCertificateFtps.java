package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Implements the sending of an XML Qualification Certificate file via FTPS.
 */
public class McuComSendQualificationCertificateFtps extends
	McuComSendQualificationCertificateFtp {

    /**
     * Creates an object of <code>McuComSendQualificationCertificateFtps</code>
     * class.
     */
    public McuComSendQualificationCertificateFtps() {
	super(32, true);
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#getName()
     */
    public String getName() {
	return "41q";
    }

    /**
     * Create the response object.
     * 
     * @param result
     *            <code>true</code> if the transfer succeeded.
     * @param transferId
     *            ID of the transfer.
     * @return instance of response object.
     */
    public Response createResponse(boolean result, byte transferId) {
	return new EHS6ResQualificationCertificateFtps(result, transferId);
    }
}

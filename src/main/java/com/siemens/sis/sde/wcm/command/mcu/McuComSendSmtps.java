package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

/**
 * Implements the sending files via Email using SMTPS.
 */
public class McuComSendSmtps extends McuComSendEMail {

    /**
     * Creates an object of <code>McuComSendSmtps</code> class.
     */
    public McuComSendSmtps() {
	super(25, true);
    }

    /**
     * @see com.siemens.sis.sde.wcm.command.McuCommand#getName()
     */
    public String getName() {
	return "McuComSendSmtps";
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
	return new EHS6ResSmtpsSent(result, transferId);
    }
}

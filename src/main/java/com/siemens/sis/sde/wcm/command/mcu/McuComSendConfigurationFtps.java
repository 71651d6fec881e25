/*
 * Secure FTP variant of the configuration upload: command id 0x1c with the secure flag set, plus
 * its own log name and response type.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class McuComSendConfigurationFtps extends McuComSendConfigurationFtp {

	public McuComSendConfigurationFtps() {
		super(0x1c, true);
	}

	@Override
	public String getName() {
		return "41c";
	}

	@Override
	public Response createResponse(final boolean result, final byte transferId) {
		return new EHS6ResConfigurationSentFtps(result,
				transferId);
	}

}

/*
 * SSL mail variant of the configuration command: command id 0x1a with SSL enabled, answered with
 * EHS6ResConfigurationSentSmtps under its own name.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class McuComSendConfigurationSmtps extends McuComSendConfiguration {

	public McuComSendConfigurationSmtps() {
		super(0x1a, true);
	}

	@Override
	public String getName() {
		return "43c";
	}

	@Override
	public Response createResponse(final boolean result, final byte transferId) {
		return new EHS6ResConfigurationSentSmtps(result, transferId);
	}

}

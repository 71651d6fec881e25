/*
 * Handles command 0x08 by asking the network manager to log on, then reports success when the
 * registration status read afterwards is true.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.net.NetManager;

/**
 * Command to log on to the network.
 */
public class McuComEHS6LogOnNetwork extends McuCommand {

	public McuComEHS6LogOnNetwork() {
		super(0x08);
	}

	public Response execute(final byte[] dataPackage) {
		NetManager.INSTANCE.mcuLogOn();
		// The status is read only after the log-on call has returned.
		boolean result = NetManager.INSTANCE.getRegistrationStatus();

		return new EHS6ResLoggedOn(result);
	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.net.NetManager;

/**
 * Command to log off from the network.
 */
public class McuComEHS6LogOffNetwork extends McuCommand {

	public McuComEHS6LogOffNetwork() {
		super(0x09);
	}

	public Response execute(final byte[] dataPackage) {
		if (!NetManager.INSTANCE.airplaneMode) {
			// Configure the module's PLMN selection before logging off
			NetManager.INSTANCE.configureEHS6PLMNSelection();
		}

		NetManager.INSTANCE.mcuLogOff();
		boolean result = !NetManager.INSTANCE.getRegistrationStatus();

		return new EHS6ResLoggedOff(result);
	}
}

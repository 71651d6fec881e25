/*
 * Handles command 0x07: sets up PLMN selection unless in airplane mode, resets the SIM PIN when
 * asked, resets the module and then returns the reset-done response.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.net.NetManager;

/**
 * Class for reset command
 * 
 */
public class McuComEHS6Reset extends McuCommand {
	/**
	 * As a signed byte, -1 matches 0xFF in byte 5 of the package.
	 */
	private static final byte RESET_CONFIGURATION_TO_FACTORY_DEFAULT = -1;

	public McuComEHS6Reset() {
		super(0x07);
	}

	public Response execute(final byte[] dataPackage) {
		if (!NetManager.INSTANCE.airplaneMode) {
			// Configure the module's PLMN selection before resetting
			NetManager.INSTANCE.configureEHS6PLMNSelection();
		}
		
		// Any other value resets the module without touching the SIM PIN.
		if (dataPackage[5] == RESET_CONFIGURATION_TO_FACTORY_DEFAULT) {
			ConfigurationManager.INSTANCE.resetSimPin();
		}
		EHS6Connector.INSTANCE.reset();

		return new EHS6ResResetted();
	}
}

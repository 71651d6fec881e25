package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.net.NetManager;

/**
 * Class for Power off command
 * 
 */
public class McuComEHS6PowerOff extends McuCommand {

	/**
	 * Constructor
	 */
	public McuComEHS6PowerOff() {
		super(0x06);
	}

	/**
	 * Sends the powering down response and powers off the module
	 */
	public Response execute(final byte[] dataPackage) {
		if (!NetManager.INSTANCE.airplaneMode) {
			// Configure the module's PLMN selection before powering down
			NetManager.INSTANCE.configureEHS6PLMNSelection();
		}
		
		new EHS6ResPoweringDown().send();
		EHS6Connector.INSTANCE.powerOff();
		return null;
	}
}

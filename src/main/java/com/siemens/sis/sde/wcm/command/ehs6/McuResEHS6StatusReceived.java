/*
 * Accepts the MCU's acknowledgement of a status package without acting on it, and returns null as
 * its response.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;

public class McuResEHS6StatusReceived extends McuCommand
{
	public McuResEHS6StatusReceived()
	{
		super(0xC5);
	}

	@Override
	public Response execute(byte[] dataPacket)
	{
		// no behavior defined
		return null;
	}
}

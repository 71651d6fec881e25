/*
 * Handles command 0x0A by letting Clock set the time from the timestamp in the package and
 * returning Clock's success flag in the reply.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;

/**
 * Class for set current time command
 * 
 */
public class McuComEHS6SetCurrentTime extends McuCommand {

	public McuComEHS6SetCurrentTime() {
		super(0x0A);
	}

	/**
	 * Sets the current time
	 */
	public Response execute(final byte[] dataPackage) {
		// The timestamp starts at byte 5, the same offset at which the other commands read their
		// first payload byte.
		boolean result = Clock.INSTANCE.setTimeFromTimestamp(dataPackage, 5);

		return new EHS6ResTimeSet(result);
	}
}

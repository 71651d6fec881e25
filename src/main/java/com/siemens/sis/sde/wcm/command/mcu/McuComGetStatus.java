/*
 * Answers a status request with an EHS6ResStatus built from the data logger's Java status
 * register; the frame's bytes are not read.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;

public class McuComGetStatus extends McuCommand {

	public McuComGetStatus() {
		super(0x05);
	}

	@Override
	public Response execute(byte[] dataPackage) {
		int stat = DataLogger.INSTANCE.getJavaStatusRegister();
		return new EHS6ResStatus(stat);
	}

}

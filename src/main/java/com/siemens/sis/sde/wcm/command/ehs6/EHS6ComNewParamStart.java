/*
 * Builds the package that opens a parameter transfer, with the transfer id as its single data
 * byte.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class EHS6ComNewParamStart extends EHS6Command
{
	public EHS6ComNewParamStart(byte transferId)
	{
        super(0x42, 1);
        packageData[5] = transferId;

        Logger.debug("Send EHS6ComNewParamStart to MCU");
	}
}

/*
 * Builds a one-data-byte package holding the low eight bits of the fault status.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComEHS6Status extends EHS6Command
{
	public EHS6ComEHS6Status(int faultStatus)
	{
		super(0x45, 1);
		packageData[5] = (byte) (faultStatus & 0xFF);
	}

}

package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComGetCurrentMeasurementDataSms extends EHS6Command
{

	/**
	 * @param mask bit mask of the requested measurement values
	 */
	public EHS6ComGetCurrentMeasurementDataSms(int mask)
	{
		super(0x4E, 2);
	    packageData[5] = (byte)((mask >> 8) & 255);
	    packageData[6] = (byte) (mask & 255);
	}

}

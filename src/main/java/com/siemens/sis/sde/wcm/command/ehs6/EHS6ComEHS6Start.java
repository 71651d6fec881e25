/*
 * Builds a package with two data bytes. Byte 5 is -1 for factory-default configuration or 0 for
 * customized configuration. Byte 6 reports the PIN result as 0 for OK or -1 for failure.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComEHS6Start extends EHS6Command
{
	public static final byte	FACTORY_DEFAULT_CONFIGURATION	= -1;

	public static final byte	CUSTOMIZED_CONFIGURATION	= 0;

	private static final byte	PIN_OK						= 0;

	private static final byte	PIN_FAILURE					= -1;

	public EHS6ComEHS6Start(boolean defaultConfiguration, boolean pinStatus)
	{
		super(0x47, 2);

		packageData[5] = (defaultConfiguration) ? FACTORY_DEFAULT_CONFIGURATION : CUSTOMIZED_CONFIGURATION;
	    packageData[6] = (pinStatus) ? PIN_OK : PIN_FAILURE;
	}
}

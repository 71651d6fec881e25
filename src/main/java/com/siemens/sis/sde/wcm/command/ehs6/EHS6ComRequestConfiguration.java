/*
 * Builds a configuration request package that sets only command code 0x51.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComRequestConfiguration extends EHS6Command
{
    public EHS6ComRequestConfiguration()
    {
        super(0x51);
    }
}

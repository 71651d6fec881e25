/*
 * Builds an outgoing EHS6 package that carries a 32-bit alarm mask, written big-endian into data
 * bytes 5 to 8.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;

public class EHS6ComClearAlarms extends EHS6Command
{
    public EHS6ComClearAlarms(int alarmMask)
    {
        super(0x50, 4);

        // For example, mask 0x00000102 yields bytes 0, 0, 1, 2.
        packageData[5] = (byte)((alarmMask&0xFF000000)>>24);
        packageData[6] = (byte)((alarmMask&0x00FF0000)>>16);
        packageData[7] = (byte)((alarmMask&0x0000FF00)>>8);
        packageData[8] = (byte)((alarmMask&0x000000FF));
    }
}

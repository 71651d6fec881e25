/*
 * Builds the package carrying one parameter line: byte 5 holds the transfer id, and the line's
 * bytes follow from byte 6.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.EHS6Command;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class EHS6ComNewParam extends EHS6Command
{
    public EHS6ComNewParam(byte transferId, String paramString)
	{
        // The length is the line's byte count plus one for the transfer id, so for "AB" it is 3.
        super(0x43, (paramString.getBytes().length + 1));
        packageData[5] = transferId;
        byte[] paramArray = paramString.getBytes();
        for (int idx=0; idx < paramArray.length; ++idx)
        {
        	packageData[6 + idx] = paramArray[idx];
        }
        Logger.debug("Send EHS6ComNewParam to MCU");
	}
    
}

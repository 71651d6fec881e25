/*
 * Drives the middle of a parameter transfer. Each time the MCU acknowledges a line, the next
 * buffered line is returned as the next package. When the buffer yields null or an empty line, the
 * end-of-transfer package is returned instead. A nack clears the buffer and returns null, which
 * stops the exchange.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.text.ParamCmdBuffer;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class McuResNewParamProcessed extends McuCommand
{

	public McuResNewParamProcessed()
	{
		super(0xC3);
	}

	@Override
	public Response execute(byte[] dataPackage)
	{
		try
		{
			byte transferId = dataPackage[5];
		    byte ack = dataPackage[6];
		        
		    if (ack == 1)
		    {
		    	ParamCmdBuffer paramCmdBuffer = CommandInterpreter.INSTANCE.getParamCmdBuffer(transferId);
		    	if (paramCmdBuffer != null)
		    	{
		    		String parLine = paramCmdBuffer.getNextParam();
		    		// Null and empty are both treated as the end of the buffer, so no empty line
		    		// is ever sent as a parameter.
		    		if ((parLine == null) || "".equals(parLine))
		    		{
		    			Logger.info("No more parameters to process");
		    			return new EHS6ComNewParamEnd(transferId);
		    		}
		    		Logger.info("Process param: " + parLine);
		    		return new EHS6ComNewParam(transferId, parLine);
		    	}
		    	else
		    	{
		    		Logger.info("McuResNewParamStarted: there is no data for transferID " + transferId + "!");
		    	}
		    }
		    else
		    {
		    	Logger.info("McuResNewParamProcessed: NACK received!");
			    // Clearing on nack drops the remaining lines for this transfer id.
			    CommandInterpreter.INSTANCE.clearParamCmdBuf(transferId);
		    }
		}
		catch (Exception e)
		{
            DataLogger.INSTANCE.logException(e);
            // Index errors from a package shorter than seven bytes end up here and are logged
            // rather than thrown.
            Logger.info("McuResNewParamProcessed: incomplete command received!");
		}

		return null;
	}
}

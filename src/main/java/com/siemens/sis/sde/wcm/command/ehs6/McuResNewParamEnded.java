/*
 * Handles the MCU's final reply to a parameter transfer. An ack byte of 1 marks the buffered
 * parameter command for this transfer id as confirmed. Whatever the ack, the buffer is then
 * cleared and one thread waiting on the SMS session mutex is woken. The method always returns
 * null.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.text.ParamCmdBuffer;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class McuResNewParamEnded extends McuCommand
{
	public McuResNewParamEnded()
	{
        super(0xC4);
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
		    			// A missing buffer is skipped silently, but "Configuration successful" is
		    			// still logged.
		    			paramCmdBuffer.setMCUConfResult(true);
		    		}
		    		Logger.info("Configuration successful");
		    }
		    else
		    {
		    	Logger.error("Configuration not successful!");
		    }
		    // The buffer is cleared on both ack and nack, so the transfer id's buffer is released
		    // once the MCU ends the transfer.
		    CommandInterpreter.INSTANCE.clearParamCmdBuf(transferId);
		}
		catch (Exception e)
		{
            DataLogger.INSTANCE.logException(e);
            Logger.info("McuResNewParamEnded: incomplete command received!");
		}
		finally
		{
            // This runs in finally so the waiting session is woken even when a short package
            // throws while bytes 5 or 6 are read.
            synchronized(TextCommand.mutexSMSCommandSession)
			{
				TextCommand.mutexSMSCommandSession.notify();
			}
		}

		return null;
	}
}

/*
 * Dispatches work from two sources: binary packets from the MCU and SMS text. Each packet is
 * matched to a handler, queued with its bytes, and handled on a new thread. The threads lock the
 * shared instance, so handlers run one at a time in queue order, and any Response returned is sent
 * back to the MCU. SMS text is unescaped, split into a command name and semicolon-separated
 * parameters, and passed to the matching text handler. Parameter buffers of open transfers are
 * also kept here, one per transfer id.
 */
package com.siemens.sis.sde.wcm.command;

import com.siemens.sis.sde.wcm.command.text.ParamCmdBuffer;
import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.StringUtils;

import java.util.Vector;

public class CommandInterpreter  extends CsvParser implements Runnable
{
	public static final CommandInterpreter INSTANCE = new CommandInterpreter();

	/**
	 * Open parameter buffers; registerParamCmdBuf keeps their transfer ids unique.
	 */
	private final Vector paramCmdBuffers = new Vector();
	
	/** Commands and their packages, in pairs, in the order the MCU sent them; each thread takes the oldest. */
	private final Vector pendingPackages = new Vector();
    
    private String messageReceiver;
   
	public void receivedPackage(byte[] dataPackage)
	{				
	    McuCommand cmd = CommandFactory.INSTANCE.getMcuCommand(dataPackage);	   	    	    
	    // Unknown ids are dropped here; CommandFactory has already logged them.
	    if (cmd == null)
	    {	        
	        return;
	    }
	    synchronized (pendingPackages)
	    {
	        pendingPackages.addElement(cmd);
	        pendingPackages.addElement(dataPackage);
	    }
	    // One thread per packet. Each thread takes the head of the queue rather than its own
	    // entry, so packets are still handled in queue order even if the threads start out of
	    // order.
	    Thread th = new Thread(this);
	    th.start();	    
	}
	
	
	public void run()
	{
		// Serialises all command execution; the queue has its own lock, so receivedPackage can
		// keep adding work while a command runs.
		synchronized (INSTANCE)
		{
		    Response resp = null;
		    McuCommand cmd;
		    byte[] dataPackage;
		    synchronized (pendingPackages)
		    {
		        cmd = (McuCommand) pendingPackages.elementAt(0);
		        dataPackage = (byte[]) pendingPackages.elementAt(1);
		        // Index 1 is removed first so that index 0 still refers to the command when it is
		        // removed.
		        pendingPackages.removeElementAt(1);
		        pendingPackages.removeElementAt(0);
		    }
    		Logger.debug(new StringBuffer("38.run: EHS6 received command : ").append(cmd.commandId&0xff).toString());    		    		
    		
    		resp=cmd.execute(dataPackage);
    		if (resp !=null)
    		{
    		    Logger.debug(new StringBuffer("38.run: EHS6 responding: ").append(resp.packageData[MCUConnector.CMD_ID_OFFSET]&0xff).toString());    		    		
    		    resp.send();
    		    resp=null;
    		}
		}
	}
	
    public boolean messageReceived(String msisdn, String text)
    {
        Vector par = null;
        boolean textCommand = false;
        Logger.debug(new StringBuffer("38.messageReceived: [").append(text).append("] received from: ").append(msisdn).toString());

        StringUtils.INSTANCE.asciiPrint(text);

        // check if the text contains special characters that need to be replaced
        if (text.indexOf('\u00d6') > -1)
        {
            text = StringUtils.INSTANCE.replace(text, '\u00d6' + "22", "\"");
            text = StringUtils.INSTANCE.replace(text, '\u00d6' + "11", "_");
            text = StringUtils.INSTANCE.replace(text, '\u00d6' + "00", "@");
            Logger.debug(new StringBuffer("38.messageReceived*: [").append(text).append("]").toString());
        }
        else if(text.indexOf('\u00a7')>-1) {
         
            text = StringUtils.INSTANCE.replace(text, "\u00a7", "_");
            Logger.debug(new StringBuffer("38.messageReceived*: [").append(text).append("]").toString());
        }

        // extract SMS string and parameters
        int scIndex = text.indexOf(';');
        int lscIndex = text.lastIndexOf(';'); 
        // Expected format is NAME;p1;p2; and the text must end with ';' after trimming. For
        // example, "CFG;a;b;" gives command "CFG" with parameters [a, b]. "STATUS;" has only one
        // semicolon, so it gets an empty vector.
        if (scIndex != -1 && text.trim().endsWith(";"))
        {
            String command = text.substring(0, scIndex);
            if (lscIndex > scIndex)
            {
                par = getParameters(text.substring(scIndex + 1, lscIndex));
            }
            else{
                par = new Vector(1);
            }

            // search and execute the command
            TextCommand cmd = CommandFactory.INSTANCE.getTextCommand(command);
            if (cmd != null)
            {                
                // Finding a handler is enough to count as handled; the handler's own outcome does
                // not affect the return value.
                cmd.execute(msisdn, par);
                textCommand = true;
            }
        }

        if (!textCommand)
        {
            Logger.error("Wrong SMS format");
        }
        
        return textCommand;
    }


	public void registerParamCmdBuf(ParamCmdBuffer paramCmdBuffer)
	{
		byte transferId = paramCmdBuffer.getId();
		
		ParamCmdBuffer oldParamCmdBuffer;
		// An existing buffer with the same transfer id is removed without being finalised, so only
		// the newest one remains.
		if ((oldParamCmdBuffer = getParamCmdBuffer(transferId)) != null)
		{
            Logger.warn(new StringBuffer("duplicate transferId - removing old id: ").append(transferId).toString());
			paramCmdBuffers.removeElement(oldParamCmdBuffer);
		}
		
		paramCmdBuffers.addElement(paramCmdBuffer);
	}

	
    public ParamCmdBuffer getParamCmdBuffer(byte transferId)
	{
		ParamCmdBuffer paramCmdBuffer;
		for (int i = 0; i < paramCmdBuffers.size(); i++)
		{
			paramCmdBuffer = (ParamCmdBuffer) paramCmdBuffers.elementAt(i);
			if (paramCmdBuffer.getId() == transferId)
				return paramCmdBuffer;
		}
		return null;
	}
	
	/**
	 * Finalises the session before dropping the buffer; an unknown id does nothing.
	 */
	public void clearParamCmdBuf(byte transferId)
	{
		ParamCmdBuffer paramCmdBuffer = getParamCmdBuffer(transferId);
		if (paramCmdBuffer != null)
		{
			paramCmdBuffer.finalizeConfSession();
			paramCmdBuffers.removeElement(paramCmdBuffer);
		}
	}


	public String getMessageReceiver()
	{
		return messageReceiver;
	}
	
	public void setMessageReceiver(String receiver)
	{
		messageReceiver = receiver;	
	}
}

/*
 * Holds the parameter lines of one MCU configuration exchange under a byte id, lets a reader walk
 * them with getFirstParam and then getNextParam, and records the MCU result. finalizeConfSession
 * then saves or reloads the local configuration and texts "Configuration: OK" or "Configuration:
 * ERROR", either to the stored response number or through the default send.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Vector;

public class ParamCmdBuffer{

    private Vector myData;
    /**
     * Shared counter that each new buffer pre-increments, so the first id is 1; being a byte, it
     * runs to 127, wraps to -128, and gives 0 again on the 256th buffer.
     */
    private static byte idCount = 0;
    private byte id = 0;
    private int cnt;
    private boolean mcuConfResult = false;
    private boolean EHS6ConfChanged = false;
    private String responseMSISDN = null;
    
    public ParamCmdBuffer(Vector paramData){
        // Keeps the caller's Vector reference, so the caller's later changes to that Vector show
        // through here.
        myData=paramData;
        cnt=0;
        id = ++ParamCmdBuffer.idCount;
    }
    
    /**
     * Rewinds to element 0 and leaves the cursor at 1; on an empty Vector, elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getFirstParam(){
        cnt=0;
        return (String)myData.elementAt(cnt++);
    }

    /**
     * For three lines: getFirstParam gives element 0, then this gives elements 1 and 2 and then
     * null.
     */
    public String getNextParam(){
        if( cnt < myData.size() ){
            Logger.debug("cnt = "+cnt+"; size = "+myData.size());
            return (String)myData.elementAt(cnt++);
        }
        else return null;
    }

    public byte getId(){
        return id;
    }

    public void setMCUConfResult(boolean result) {
        this.mcuConfResult = result;
    }

    public void setEHS6ConfChanged() {
        this.EHS6ConfChanged = true;
    }
    
    public void setResponseMSISDN(String responseMSISDN) {
        this.responseMSISDN = responseMSISDN;
    }
    
    /**
     * When no local change was flagged, nothing is saved or reloaded, whatever the MCU result.
     */
    public void finalizeConfSession() {
        
        // save or load configuration
        if(mcuConfResult && EHS6ConfChanged)
            ConfigurationManager.INSTANCE.saveConfiguration();
        else if(!mcuConfResult && EHS6ConfChanged)
            ConfigurationManager.INSTANCE.loadConfiguration();

        // send sms to receiver
        String text = "Configuration: "+(mcuConfResult?"OK":"ERROR");
        SMSMessage msg = new SMSMessage(text);
        if (responseMSISDN != null)
            MessageHandler.INSTANCE.send(msg,responseMSISDN);
        else
            MessageHandler.INSTANCE.send(msg);
    }
}

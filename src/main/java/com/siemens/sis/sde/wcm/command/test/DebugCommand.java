/*
 * Handles a one-byte debug selector taken from an MCU data package. Depending on the byte at index
 * 5 it mails a local file as an attachment, forces a garbage collection or shuts the application
 * down, and it answers with a DebugResponse carrying a success flag. The mail message is built
 * before the branch, so the static counter advances on every call, even when nothing is sent. An
 * IOException from attaching a file is logged and reported as false.
 */
package com.siemens.sis.sde.wcm.command.test;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.midlet.Wcm;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.CsvConverter;
import com.siemens.sis.sde.wcm.util.converter.PlainConverter;

import java.io.IOException;

/**
 *
 * Diverse Test-Funktionen
 */
public class DebugCommand extends McuCommand {
        
    /**
     * Shared by all instances: each call puts the current value into the mail subject and then
     * increments it, so successive subjects carry 0, 1, 2 and so on.
     */
    private static int count = 0;
            
    public DebugCommand() {
    	super(1);
    }

    public Response execute(byte[] dataPackage) {
        Logger.debug("Debug command executed");
        
        // The selector stays 0 when the package has no sixth byte; 0 reaches the default branch,
        // so such a package does nothing and returns true.
        byte data = 0;
        
        if (dataPackage.length > 5) {
            data = dataPackage[5];
        }

        boolean result = true;

        // For example, with count at 3 the subject is "kommtvondermcu 3 " followed by the clock
        // time in milliseconds, and count becomes 4.
        EMailMessage msg = new EMailMessage("kommtvondermcu "+count++ + " " + Clock.INSTANCE.getTimeMillis());
                        
        try{
            switch(data){
                case '\1':
                    // send .jad to itself (mag8000be)
                    msg.attachFile("mag8000_wcm.jad", "mag8000_wcm.txt", new PlainConverter());
                    result=MessageHandler.INSTANCE.send(msg);                              
                    break;
                case '\2':
                    // send .txt to itself
                    msg.attachFile("test.txt","test.txt", new PlainConverter());  
                    result=MessageHandler.INSTANCE.send(msg);    
                    break;
                case '\3':
                    // send .bin to itself
                    msg.attachFile("test.bin","test.csv", new CsvConverter());  
                    result=MessageHandler.INSTANCE.send(msg); 
                    break;
                case '\4':
                    // force garbage collection
                    Runtime.getRuntime().gc();   
                    break;
                // Java bytes are signed, so a selector byte of 0xFF arrives as -1 and selects this
                // branch.
                case -1:
                    // destroy app
                    Wcm.instance.destroyApp(false);
                    break;
                default:
                    break;          
                    
                }
        }
        catch(IOException ex){
            Logger.error(ex.getMessage());
            result = false;
        }           
        
        // Only the three mail branches and the IOException path assign result, so garbage
        // collection, destroy and unknown selectors all answer true.
        return new DebugResponse(result);
    }
}

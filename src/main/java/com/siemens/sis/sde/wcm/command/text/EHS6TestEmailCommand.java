/*
 * Sends an e-mail with only a subject, made of the device identifier plus " Test", when an
 * authorized sender asks; the configuration decides whether the mail uses SSL.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.mcu.McuComSetStringIdentifier;
import com.siemens.sis.sde.wcm.message.EMailMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.util.ConfigUtils;

import java.util.Vector;

/**
 * Send Testmail to Mail. Address
 */
public class EHS6TestEmailCommand extends TextCommand {
		
    public EHS6TestEmailCommand(){
        super("TestEmail");
    }

    public void execute(String msisdn, Vector parameters) {
        
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;
        
    	// For example, an identifier "ABC" gives the subject "ABC Test".
    	String subject=McuComSetStringIdentifier.getIdentifier()+" Test";
		boolean useSsl = ConfigUtils.INSTANCE.useTestMailSSL();
    	EMailMessage msg = new EMailMessage(subject, useSsl);
    	MessageHandler.INSTANCE.send(msg);
    }    
}

/*
 * Changes the SIM PIN for an authorized sender who supplies the old and the new PIN, after
 * checking the old PIN against the stored one. The lock state is queried first. If it reports
 * PIN_LOCKED, the PIN is changed directly. Otherwise the lock is requested with the old PIN, the
 * PIN is changed, and the lock is released again with whichever PIN is then valid. A successful
 * change is also stored in the configuration, and every authorized request ends with both a result
 * SMS and an alarm SMS.
 */
package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.sim.SIMManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Vector;

/**
 * Pin-Änderung
 */
public class EHS6ChangePinCommand extends TextCommand {
    public EHS6ChangePinCommand(){
        super("Pin");
    }

    public void execute(String msisdn, Vector parameters) {
        boolean result = false;
        
        // check if sender is authorized
        if (!isAuthorizedMsisdn(msisdn)) return;
        
        if(checkParameters(2,parameters)){
        	String oldpin=(String)parameters.elementAt(0);
        	String newpin=(String)parameters.elementAt(1);

        	if(ConfigurationManager.INSTANCE.checkPin(oldpin)){
        	// Any state other than PIN_LOCK_ERROR or PIN_LOCKED takes the branch that locks first
        	// and unlocks afterwards.
        	byte pinRequired = SIMManager.INSTANCE.pinRequired(SIMManager.PIN_LOCK_QUERY,null);
        	//change pin1 and pin2
        	  if(pinRequired == SIMManager.PIN_LOCK_ERROR){
        		  Logger.error("Lock pin error");
        		  result = false;
        	  }
        	  else if(pinRequired == SIMManager.PIN_LOCKED){
        		  if( !SIMManager.INSTANCE.changePin( oldpin, newpin ) ){
        			  Logger.error("Change pin error");
        			  result = false;
        		  }
        		  else{
        			  ConfigurationManager.INSTANCE.setPin(newpin);
        			  result = true;
        		  }
        	  }else{
        		  //change pin2
        		  pinRequired = SIMManager.INSTANCE.pinRequired(SIMManager.PIN_LOCKED,oldpin);
        		  if(pinRequired == SIMManager.PIN_LOCK_ERROR){
        			  Logger.error("Lock pin error");    
        			  result = false;
        		  }else{
        			  if( !SIMManager.INSTANCE.changePin( oldpin, newpin ) ){
        				  Logger.error("Change pin error");
        				  result = false;
        			  }
        			  else{
        				  // After a successful change the unlock below must use the new PIN; after
        				  // a failed change the old PIN is still the valid one.
        				  oldpin=newpin;
        				  ConfigurationManager.INSTANCE.setPin(newpin);
        				  result = true;
        			  }
        			  // unlock pin2
        			  pinRequired = SIMManager.INSTANCE.pinRequired(SIMManager.PIN_UNLOCKED,oldpin);
        			  if(pinRequired == SIMManager.PIN_LOCK_ERROR){
        				  Logger.error("Unlock pin error"); 
        				  // An unlock failure turns the result false even though the new PIN has
        				  // already been stored.
        				  result = false;
        			  }
        		  }
        	  }
        	}
        }

        // result is also false here when the parameter count is not 2 or the old PIN does not
        // match.
        sendResultSms(msisdn,result);
        sendAlarmSms(msisdn,result);
    }
}

package com.siemens.sis.sde.wcm.sim;

import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.StringBufferPool;

public final class SIMManager
{
    private static final String PIN_STATUS_FSIM_PUK = "PH-FSIM PUK";
    private static final String PIN_STATUS_FSIM_PIN = "PH-FSIM PIN";
    private static final String PIN_STATUS_SIM_BUSY = "SIM busy";
    private static final String PIN_STATUS_SIM_PUK2 = "SIM PUK2";
    private static final String PIN_STATUS_SIM_PIN2 = "SIM PIN2";
    private static final String PIN_STATUS_SIM_PUK = "SIM PUK";
    private static final String PIN_STATUS_SIM_PIN = "SIM PIN";
    private static final String PIN_STATUS_READY = "READY";

    // Facility lock and unlock
    private static final String SECURITY_FACILITY_LOCK = "AT+CLCK=";

    // Authentication - PIN status of the ME
    private static final String SECURITY_PIN_AUTHENTICATION = "AT+CPIN";

    // Change PIN
    private static final String SECURITY_PIN_CHANGE = "AT+CPWD";

    // Display PIN counter
    private static final String SECURITY_PIN_COUNTER = "AT^SPIC=\"SC\""+
    	EHS6Connector.CR;
    
    // SIM card identification
    private static final String SIM_CARD_IDENTIFICATION = "AT+CCID"+
		EHS6Connector.CR;

    // PLMN selection
    private static final String SET_OPERATOR = "AT+COPS";

    public static final SIMManager INSTANCE = new SIMManager();
    static final byte PIN_MAX_LENGTH=8;
    static final byte PIN_MIN_LENGTH=4;
    
    // Default PIN
    static final String DEFAULT_PIN="1234";
    
    // No SIM in the module
    public static final byte NO_SIM = 0;
    // Error indicator while changing PIN lock status
    public static final byte PIN_LOCK_ERROR = -1;
    public static final byte PIN_LOCK_QUERY = 2;
    // PIN LOCKED status
    public static final byte PIN_LOCKED = 1;
    // PIN is required to proceed
    public static final byte PIN_REQUIRED = 1;
    // PIN UNLOCKED status
    public static final byte PIN_UNLOCKED = 0;
    // PIN2 is required to proceed
    public static final byte PIN2_REQUIRED = 3;
    // PUK is required to proceed
    public static final byte PUK_REQUIRED = 2;
    // PUK2 is required to proceed
    public static final byte PUK2_REQUIRED = 4;
    // The SIM card is ready to operate
    public static final byte READY = 7;
    // There was a problem with the communication towards the SIM
    public static final byte SIM_CONNECTION_ERROR = 0;
    // The SIM was deactivated
    public static final byte SIM_DEACTIVATED = 2;
    // There is an available SIM
    public static final byte SIM_INSERTED = 1;
    // PH-FSIM PIN is required to proceed
    public static final byte VERY_FIRST_PIN_REQUIRED = 5;
    // PH-FSIM PUK is required to proceed
    public static final byte VERY_FIRST_PUK_REQUIRED = 6;

    private boolean simDataAvailable = false;
    private byte simStatus;

    private SIMManager()
    {
        Logger.info("27.<init>: START");
        Logger.info("27.<init>: END");
    }
    
    public boolean enterPin(String pin)
    {
    	Logger.debug("27.enterPin: ");
        StringBuffer buf=StringBufferPool.INSTANCE.getBuffer();
        String reply;

        buf.append(SECURITY_PIN_AUTHENTICATION);
        buf.append('=');
        buf.append('"');
        buf.append(pin);
        buf.append('"');
        buf.append(EHS6Connector.CR);
        
    	reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
    	StringBufferPool.INSTANCE.returnBuffer(buf);
    	
    	return EHS6Connector.replyOK(reply);
    }

    /**
     * Sets the operator on the module to the one specified by the PLMN number
     * 
     * @param plmn the 5 or 6 length GSM network number. The first three digits represent the mobile country code, the last digits represent the mobile network code in the country.
     * @return true if the operator has been changed
     */
    public boolean setPreferredOperator(String plmn)
    {
    	Logger.debug("27.setPreferredOperator: plmn="+plmn);
        StringBuffer buf=StringBufferPool.INSTANCE.getBuffer();
        String reply;

        buf.append(SET_OPERATOR);
        buf.append('=');
        
        // set manual operator selection
        buf.append('1');
    	
        buf.append(',');
        
        // specify the numeric format of the operator number
		buf.append('2');
		
		buf.append(',');
		// the MCC and MNC operator number
		buf.append(plmn);

        buf.append(EHS6Connector.CR);

    	reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
    	StringBufferPool.INSTANCE.returnBuffer(buf);

    	return EHS6Connector.replyOK(reply);
    }

    /**
     * Switches the module to automatic operator selection
     * 
     * @return true if the operator selection has been changed
     */
    public boolean setPreferredOperator()
    {
    	Logger.debug("27.setPreferredOperator: automatic");
        StringBuffer buf=StringBufferPool.INSTANCE.getBuffer();
        String reply;

        buf.append(SET_OPERATOR);
        buf.append('=');
        
        // set automatic operator selection
        buf.append('0');
        
        buf.append(EHS6Connector.CR);

    	reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
    	StringBufferPool.INSTANCE.returnBuffer(buf);

    	return EHS6Connector.replyOK(reply);
    }
    
    int getPINCounter()
    {
    	Logger.debug("27.getPINCounter: ");
    	String reply=EHS6Connector.INSTANCE.sendATCmd(SECURITY_PIN_COUNTER);

    	if (EHS6Connector.replyOK(reply))
    	{
    		int colon=reply.indexOf(':');
    		int nl=reply.indexOf(EHS6Connector.CR,colon+2);
    		String attemptsStr=reply.substring(colon+2,nl);
    		if(attemptsStr==null){
    			return -1;
    		}
    		try
    		{
    			return Integer.parseInt(attemptsStr);
    		}
    		catch (NumberFormatException e)
    		{
    			DataLogger.INSTANCE.logException(e);
    			return -1;
    		}
    		finally
    		{
    			attemptsStr=null;
    		}
    	}
    	else
    	{
    		return -1;
    	}
    }

    public int getPinStatus()
    {
    	Logger.debug("27.getPinStatus: ");
    	//SIM pin status, retried while the SIM is busy
    	while (true)
    	{
			String reply = EHS6Connector.INSTANCE.sendATCmd(SECURITY_PIN_AUTHENTICATION+"?"+EHS6Connector.CR);
			if (reply.indexOf(PIN_STATUS_READY)!=-1){
				reply=null;
				return READY;
			}
			if (reply.indexOf(PIN_STATUS_SIM_PIN)!=-1 && reply.indexOf(PIN_STATUS_SIM_PIN2)==-1)
			{
				if (reply.indexOf(PIN_STATUS_FSIM_PIN)!=-1)
				{
					reply=null;
					return VERY_FIRST_PIN_REQUIRED;
				}
				reply=null;
				return PIN_REQUIRED;
			}
			if (reply.indexOf(PIN_STATUS_SIM_PUK)!=-1 && reply.indexOf(PIN_STATUS_SIM_PUK2)==-1)
			{
				if (reply.indexOf(PIN_STATUS_FSIM_PUK)!=-1)
				{
					reply=null;
					return VERY_FIRST_PUK_REQUIRED;
				}
				reply=null;
				return PUK_REQUIRED;
			}
			if (reply.indexOf(PIN_STATUS_SIM_PIN2)!=-1){
				reply=null;
				return PIN2_REQUIRED;
			}
			if (reply.indexOf(PIN_STATUS_SIM_PUK2)!=-1)
			{
				reply=null;
				return PUK2_REQUIRED;
			}
			if (reply.indexOf(PIN_STATUS_SIM_BUSY)!=-1)
			{
	        	Logger.info("27.getPinStatus: "+reply);
			    Logger.info("27.getPinStatus: Trying again to request PIN status.");
				reply=null;
			    try
			    {
			        Thread.sleep(100);
		        }
			    catch (InterruptedException e)
			    {
		            DataLogger.INSTANCE.logException(e);
		        }
			}
			else
			{
				reply=null;
				return NO_SIM;
			}
		}
    }

    public String getSIMCardID()
    {
    	Logger.debug("27.getSIMCardID: ");

    	String reply = EHS6Connector.INSTANCE.sendATCmd(SIM_CARD_IDENTIFICATION);
    	if (EHS6Connector.replyOK(reply))
		{
    		int colon=reply.indexOf(':');
    		int nl=reply.indexOf(EHS6Connector.CR,colon+1);

    		return reply.substring(colon+1,nl).trim();
		}
		return null;
    }

    byte getSIMStatus(){
    	return simStatus;
    }

    boolean isSIMDataAvailable(){
    	return simDataAvailable;
    }

	public void onSATEvent(String urc)
	{
		Logger.debug("27.onSATEvent: ");
    }

    public void onSIMReadyEvent(String urc)
    {
		Logger.debug("27.onSIMReadyEvent: ");
    	simDataAvailable=true;
    }

    public void onSIMStatusEvent(String urc)
	{
		Logger.debug("27.onSIMStatusEvent: ");

		int colon=urc.indexOf(':');
		int nl=urc.indexOf(EHS6Connector.CR,colon);

		String notify=urc.substring(colon+2,nl).trim();
		try
		{
			simStatus=Byte.parseByte(notify);
		}
		catch (NumberFormatException e)
		{
			DataLogger.INSTANCE.logException(e);
		}
		finally
		{
			notify=null;
		}
    }

    /**
     * Queries, enables or disables the SIM PIN lock.
     *
     * @param request PIN_UNLOCKED, PIN_LOCKED or PIN_LOCK_QUERY
     * @param password the PIN, used when the lock is changed
     * @return the lock status, PIN_UNLOCKED on a successful change, or PIN_LOCK_ERROR
     */
    public byte pinRequired(byte request, String password)
	{
		Logger.debug("27.pinRequired: request="+request);
		String reply;
		
		switch (request)
		{
            case PIN_LOCK_QUERY:
            case PIN_UNLOCKED:
            case PIN_LOCKED:
            {
                 StringBuffer buf=StringBufferPool.INSTANCE.getBuffer();
                 buf.append(SECURITY_FACILITY_LOCK);
                 buf.append("\"SC\",");
                 
                 if (request==PIN_LOCK_QUERY)
                 {
                     buf.append(request);
                     buf.append(EHS6Connector.CR);
                     reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
                     StringBufferPool.INSTANCE.returnBuffer(buf);

                     if (reply.indexOf("+CLCK: 0")!=-1)
                     {
                         return PIN_UNLOCKED;
                     }
                     else if (reply.indexOf("+CLCK: 1")!=-1){
                  	    return PIN_LOCKED;
                     }
                 }
                 else //something other than query
                 {
                     buf.append(request);
                     buf.append(',');
                     buf.append(password);
                     buf.append(EHS6Connector.CR);

                     reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
                     StringBufferPool.INSTANCE.returnBuffer(buf);

                     if (EHS6Connector.replyOK(reply))
                     {
                         reply = null;
                         return PIN_UNLOCKED;
                     }
                }
				reply=null;
                return PIN_LOCK_ERROR;
	    	}
			default:
			{
				throw new IllegalArgumentException("27.pinRequired: request="+request);
			}
		}
	}

	public boolean changePin(String oldpin, String newpin)
	{
            StringBuffer buf=StringBufferPool.INSTANCE.getBuffer();
            buf.append(SECURITY_PIN_CHANGE);
            buf.append("=\"SC\",");
			
            buf.append("\"");
            buf.append(oldpin);
            buf.append("\",\"");
            buf.append(newpin);
            buf.append("\"");
            
            buf.append(EHS6Connector.CR);

            String reply = EHS6Connector.INSTANCE.sendATCmd(buf.toString());
            StringBufferPool.INSTANCE.returnBuffer(buf);

            if (EHS6Connector.replyOK(reply))
            {
                reply=null;
                return true;
            }
            reply=null;
            DataLogger.INSTANCE.logConfigError("Wrong PIN code");
            return false;
	}
}

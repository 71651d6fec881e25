package com.siemens.sis.sde.wcm.command;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.AlarmSMSMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Vector;

public abstract class TextCommand extends CsvParser
{
	/** <code>commandName </code> is the name of the command. */
    public String commandName;

    /** <code>mutexSMSCommandSession </code> synchronise an SMS session.*/
	public static Object mutexSMSCommandSession;
    
	/** <code>senderMSISDN </code> contain the MSISDN of the issuer of the last command. 
	 * It is valid until the getLastSenderMSISDN method is called. */
    protected static String senderMSISDN;
	
	/** <code>lastCommandName </code> is the name of the last command. */
    protected static String lastCommandName;
    
    /**
     * command constructor
     *
     * @param commandName for the command.
     */
    public TextCommand(String commandName)
    {
        this.commandName = commandName;
        mutexSMSCommandSession = new Object();
    }
    
    /** Send sms message to the sender.
	 *  
	 * @param receiver the msisdn of the receiver 
	 * @param result if result is true 'ok' else 'error' will be transmitted
	 */
	protected void sendResultSms(String receiver, boolean result)
    {
		String text = this.commandName + ": " + (result?"OK":"ERROR");
        SMSMessage msg = new SMSMessage(text);
        msg.sendTo(receiver);
	}

    /** Send alarm sms message.
	 *
     * @param  issuerMSISDN  the msisdn of the issuer of the command
	 * @param result if result is true 'ok' else 'error' will be transmitted
	 */
    protected void sendAlarmSms(String issuerMSISDN, boolean result)
    {
        String text = new StringBuffer("MSISDN: ").append(issuerMSISDN).append('\n').append(commandName).append(": ").
        append(result?"OK":"ERROR").toString();
        SMSMessage msg = new AlarmSMSMessage(text);
        MessageHandler.INSTANCE.send(msg); 
    }
    
    /** Check if sender is an authorized sender.
	 * If no registered user is configured, every sender is authorized.
	 */
    protected boolean isAuthorizedMsisdn(String msisdn) 
    {
        String  regUser1 = ConfigurationManager.INSTANCE.getStringValue("SMS_RegUser1");
        String  regUser2 = ConfigurationManager.INSTANCE.getStringValue("SMS_RegUser2");
        String  regUser3 = ConfigurationManager.INSTANCE.getStringValue("SMS_RegUser3");
        if ((!"".equals(regUser1) && msisdn.equals(regUser1)) ||
            (!"".equals(regUser2) && msisdn.equals(regUser2)) ||
            (!"".equals(regUser3) && msisdn.equals(regUser3))   ||
            ("".equals(regUser1) && "".equals(regUser2) && "".equals(regUser3))
            )
        {
            return true;
        }
        DataLogger.INSTANCE.logFraud(msisdn);
        return false;
    }
    
	/** Check if number of expected parameters is correct.
	 *
	 * @param count Amount of expected parameters.
	 * @param parameters parameter buffer.
	 *
	 * @return  error if number of parameter is not equal the indicated number of parameters.
	 **/
	protected boolean checkParameters(int count, Vector parameters)
	{
		if (count == parameters.size())
		{
			return true;
		}
		else
		{
			Logger.error(this.commandName + ": missing or invalid parameters");
			return false;
		}
	}
	
	public abstract void execute(String senderMSISDN, Vector parameters);

    /** Return the MSISDN of the issuer of the last command and reset it. 
     * 
     * @return MSISDN string of the last sender
     */
    public static String getLastSenderMSISDN() {
        String lastSenderMSISDN = senderMSISDN;
        senderMSISDN = null;
        return lastSenderMSISDN;
    }

    public static String getLastCommandName() {
        return lastCommandName;
    }
}

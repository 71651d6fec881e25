/*
 * Turns one stored-message reply from the modem into a value holding the sender number, the
 * timestamp shifted to GMT, the decoded text and the storage status. The constructor runs four
 * private parsers over the same raw string, and each finds its field by the colon, the commas and
 * the carriage returns in the header. Each parser logs a failure to the data logger instead of
 * throwing, so a malformed reply gives an object with empty, null or -1 fields. The worked
 * examples below use the header +CMGR: "REC READ","0049170",,"14/03/05,10:20:30+04".
 */
package com.siemens.sis.sde.wcm.sms;

import com.galsatia.io.ATStringConverter;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class SMS
{
    public static final byte SMS_UNREAD = 0;
    public static final byte SMS_READ = 1;
    public static final byte SMS_UNSENT = 2;
    public static final byte SMS_SENT = 3;
    /**
     * The first carriage return after the header ends the header, and the next one ends the text.
     */
    public static final char LINE_DELIMITER = '\r';

    private byte index;
    private String msisdn;
    private String text;
    private Date date;
    private byte status;

    SMS(byte nIndex, String sms)
    {
    	Logger.debug("28.<init>: START");
        // These defaults are all overwritten below; status stays -1 when none of the four known
        // labels matches.
        index = -1;
        msisdn = "";
        text = "";
        date = null;
        status = -1;
        
        msisdn = getMSISDN(sms);
        if(msisdn==null){
        	Logger.warn("28.<init>: msisdn=null");
        }
        
        // The date is null when the header has fewer than three commas or the timestamp has no
        // '/'.
        date = getSMSTime(sms);
        if(date==null){
        	Logger.info("28.<init>: date=null");        	
        }
        
        text = getSMSText(sms);
        if(text==null){
        	Logger.warn("28.<init>: text=null");        	
        }

        status = getSMSStatus(sms);
        // The index is the slot number passed in by the caller and is not parsed from the reply.
        index = nIndex;
        Logger.debug("28.<init>: END");
    }
    
    public Date getDate()
    {
        return date;
    }

    public byte getIndex()
    {
        return index;
    }

    public String getMSISDN()
    {
        return msisdn;
    }

    public byte getStatus()
    {
        return status;
    }

    public String getText()
    {
        return text;
    }

    private String getMSISDN(String sms)
    {
        int comma1=sms.indexOf(',');
        int comma2=sms.indexOf(',',comma1+1);
        String number="";
        
        try
    	{
    		// The first two commas enclose the quoted number, and the +2 and -1 drop the quotes,
    		// giving 0049170; if either comma is missing, the substring throws and "" is returned.
    		number=sms.substring(comma1+2,comma2-1);
    		// A leading international 00 becomes '+', so 0049170 becomes +49170.
    		if(number.startsWith("00")){
    			number='+'+number.substring(2);
    		}
            return number;
        }
        catch (Exception e)
        {
        	DataLogger.INSTANCE.logException(e);
            return "";
        }
    }

    private byte getSMSStatus(String sms)
    {
        int colon=sms.indexOf(':');
        int comma=sms.indexOf(',',colon);
        String statusStr="";
        try
        {
        	// Starting at colon+3 skips the colon, the space and the opening quote, and ending at
        	// comma-1 drops the closing quote, giving REC READ.
        	statusStr=sms.substring(colon+3,comma-1);
        }
        catch (Exception e)
        {
        	DataLogger.INSTANCE.logException(e);
        	return -1;
        }
        byte st=-1;
        
    	if(statusStr.indexOf("REC UNREAD")>-1)
    	{
    		st=SMS_UNREAD;
    	}
    	else if(statusStr.indexOf("REC READ")>-1)
    	{
    		st=SMS_READ;
    	}
    	else if(statusStr.indexOf("STO UNSENT")>-1)
    	{
    		st=SMS_UNSENT;
    	}
    	else if(statusStr.indexOf("STO SENT")>-1)
    	{
    		st=SMS_SENT;
    	}

    	statusStr=null;
    	
        return st;
    }

    private String getSMSText(String sms)
    {
    	String txt=null;
        // Text starts two characters after the end of the header, skipping the CR and the
        // character after it, and runs to the next CR; on failure null is returned.
        int nl=sms.indexOf(LINE_DELIMITER,sms.indexOf(','));	//looking for the first carriage return after the header
    	try
    	{
    		txt=sms.substring(nl+2,sms.indexOf(LINE_DELIMITER,nl+1));
    		txt=ATStringConverter.GSM2Java(txt);
    	}
    	catch (Exception e)
    	{
    		DataLogger.INSTANCE.logException(e);
    	}
        return txt;
    }

    private Date getSMSTime(String sms)
    {
        int comma1=sms.indexOf(',');
        if(comma1>-1)
        {
        	int comma2=sms.indexOf(',',comma1+1);
        	if(comma2>-1)
        	{
        		int comma3=sms.indexOf(',',comma2+1);
        		if(comma3>-1)
        		{
        			int nl=sms.indexOf(LINE_DELIMITER,comma3);

        			String time="";

        			try
        			{
        				// The third comma follows the empty alpha field; the +2 and -1 strip the
        				// quotes, giving 14/03/05,10:20:30+04.
        				time=sms.substring(comma3+2,nl-1).trim();
        			}
        			catch (Exception e)
        			{
        				DataLogger.INSTANCE.logException(e);
        			}

        			int idx=time.indexOf('/');
        			if(idx>-1){
        				Calendar cal;
        				try
        				{
                            // The calendar uses GMT so the parsed fields are read as GMT; if that
                            // throws, the default zone is used.
                            TimeZone tz = TimeZone.getTimeZone("GMT");
                            cal = Calendar.getInstance(tz);
        				}
        				catch (IllegalArgumentException e)
        				{
        					DataLogger.INSTANCE.logException(e);
        					cal = Calendar.getInstance();
        				}
        				// Each field starts from the calendar's current value, so a field that
        				// fails to parse keeps the current time's component.
        				int yearInt = cal.get(Calendar.YEAR);

        				try
        				{
        					String yearStr=time.substring(0,idx);
        					yearInt = Integer.parseInt(yearStr);
        					// Two-digit years below 70 map to the 2000s and the rest to the 1900s,
        					// so 14 becomes 2014 and 95 becomes 1995.
        					if (yearInt < 70)
                            {
        						yearInt += 2000;
                            }
                            else
                            {
                                yearInt += 1900;
                            }
                            cal.set(Calendar.YEAR,yearInt);
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				int monthInt = cal.get(Calendar.MONTH) + 1;

        				try
        				{
        					String monthStr=time.substring(idx+1,idx+3);
        					monthInt = Integer.parseInt(monthStr);
        					// Calendar months are zero-based, so 03 is stored as 2.
        					cal.set(Calendar.MONTH,monthInt-1);
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				int dayInt = cal.get(Calendar.DAY_OF_MONTH);

        				try
        				{
        					String dayStr=time.substring(idx+4,idx+6);
        					dayInt = Integer.parseInt(dayStr);
        					cal.set(Calendar.DAY_OF_MONTH,dayInt);
        					
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				int hourInt = cal.get(Calendar.HOUR_OF_DAY);
        				try
        				{
        					String hourStr=time.substring(idx+7,idx+9);
        					hourInt = Integer.parseInt(hourStr);
        					cal.set(Calendar.HOUR_OF_DAY,hourInt);
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				int minInt = cal.get(Calendar.MINUTE);
        				try
        				{
        					String minStr=time.substring(idx+10,idx+12);
        					minInt = Integer.parseInt(minStr);
        					cal.set(Calendar.MINUTE,minInt);
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				int secInt = cal.get(Calendar.SECOND);
        				try
        				{
        					String secStr=time.substring(idx+13,idx+15);
        					secInt = Integer.parseInt(secStr);
        					cal.set(Calendar.SECOND,secInt);
        				}
        				catch (Exception e)
        				{
        					DataLogger.INSTANCE.logException(e);
        				}

        				Date date=cal.getTime();
        				try
        				{
                            // Offsets are fixed from the '/': with idx 2, the day is at 6-8, the
                            // hour at 9-11, the minute at 12-14, the second at 15-17, the sign at
                            // 17 and the zone at 18-20.
                            char tzPref = time.charAt(idx+15);
                            int tzIntPrefix = 1;
                            if (tzPref == '-')
                            {
                                tzIntPrefix = -1;
                            }
                            String tzStr=time.substring(idx+16,idx+18);
                            int tzInt = Integer.parseInt(tzStr);
                            //if timezone adjustment exists (in quarters of an hour)
    						if(tzInt!=0)
    						{
    							long tempTime = date.getTime();
                                // Each quarter hour is 900000 ms, so +04 subtracts 3600000 ms,
                                // while a '-' sign adds the offset instead.
                                tempTime -= (tzInt * 3600000 / 4) * tzIntPrefix;
                                date.setTime(tempTime);	 //local time less the zone's offset gives GMT
    						}
    					}
            			catch (Exception e)
            			{
            				DataLogger.INSTANCE.logException(e);
            			}
        				return date;
        			}
        		}
        	}

        }
        // Reached when any of the first three commas is missing.
        return null;
    }
}

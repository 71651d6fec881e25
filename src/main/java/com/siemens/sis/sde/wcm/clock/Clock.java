/*
 * Keeps the device's current time and writes new times into the modem's real-time clock. A time
 * arrives either as six packed bytes from an MCU packet (year mod 100, month, day, hour, minute,
 * second) or as epoch milliseconds. getDateFromTimeStamp converts milliseconds into the same six
 * bytes. Both paths are range-checked and then sent as an AT+CCLK command on a background thread.
 * From setTimeMillis until that thread finishes, getTimeMillis returns the value that was set;
 * after that it returns the system clock.
 */
package com.siemens.sis.sde.wcm.clock;

import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.util.Calendar;
import java.util.Date;

public class Clock
{
	/**
	 * Days per month in a non-leap year, January first; getDateFromTimeStamp adds the extra
	 * February day itself.
	 */
	public static final int[] DAYS_IN_MONTH = {31,28,31,30,31,30,31,31,30,31,30,31};
	private static final long SECONDS_PER_DAY = 86400L;

	public static final Clock INSTANCE = new Clock();

	/**
	 * Epoch milliseconds set by setTimeMillis, or -1 when none is pending; volatile because the
	 * clock thread clears it without holding the lock.
	 */
	private volatile long syncMillis = -1;

	private Clock()
	{         
    }
	
	public boolean setTimeFromTimestamp(byte dataPacket[], int offset)
	{
	    // Only packets whose length byte is 7 are accepted; offset must point at the first of the
	    // six time bytes.
	    if (dataPacket[MCUConnector.LENGTH_OFFSET] != 7)
	    {
	        return false;
	    }
	    
	    return setTimeFromTimestampPackage(dataPacket, offset);	    
	}
	
	private boolean setTimeFromTimestampPackage(byte dataPacket[], int offset)
	{
	    	    
		if (!checkClockPacket(dataPacket,offset))
		{
			Logger.error("setTimeFromTimestamp: invalid time");
			return false;
		}

		return updateRTC(dataPacket,offset);
	}
	
	public synchronized void setTimeMillis(long milliSec1970)
	{
		byte[] packet = getDateFromTimeStamp(milliSec1970);
		// set before the clock thread starts, which resets it once the RTC is written
		syncMillis = milliSec1970;
		// If the bytes are rejected, the pending value is cleared so getTimeMillis falls back to
		// the system clock at once.
		if (!setTimeFromTimestampPackage(packet, 0))
		{
			syncMillis = -1;
		}
	}
	
	public synchronized long getTimeMillis()
	{
		// A pending set time is returned as is, not advanced, until the clock thread resets it to
		// -1.
		if (syncMillis > 0)
		{
			return syncMillis;
		}

		return System.currentTimeMillis();
	}
	
	public void writeTimestamp6Bytes(byte[] packet, int offset) throws ArrayIndexOutOfBoundsException
	{
		// Uses the Calendar's default time zone, whereas getDateFromTimeStamp counts plain days
		// from the epoch; throws if fewer than six bytes follow offset.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date(getTimeMillis()));
		
		int year = cal.get(Calendar.YEAR) % 100;
		int month = cal.get(Calendar.MONTH) + 1; // Jan = 0
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		packet[offset] = (byte)year;
		packet[offset + 1] = (byte)month;
		packet[offset + 2] = (byte)day;
		packet[offset + 3] = (byte)hour;
		packet[offset + 4] = (byte)minute;
		packet[offset + 5] = (byte)second;
	}
	
	public byte[] getDateFromTimeStamp(long timestamp)
	{	
		// Works in whole seconds, split into days and seconds within the day. For example,
		// 90061000 ms gives 1 day and 3661 s, which becomes 2 Jan 1970, 01:01:01.
		timestamp = timestamp / 1000;
		
		long num_days = timestamp / SECONDS_PER_DAY;
		long remainder = timestamp - SECONDS_PER_DAY * num_days;
		// days are counted from 1 (Jan 1st = day 1)
		num_days += 1;

		long day = num_days;
		int year = 1970;
		int month = 0;
		boolean isLeapYear = false;

		// Strips whole years from 1970 onward; isLeapYear always describes the current year, so a
		// leap year's 366th day stays in it. Day 366 in 1970 becomes day 1 of 1971.
		while (day > 366 || (day > 365 && !isLeapYear))
		{
			day -= isLeapYear ? 366 : 365;
			isLeapYear = (++year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
		}

		int daysInMonth;
		// Then strips whole months, giving February 29 days in leap years, and leaves day 1-based
		// within the month.
		while (day > (daysInMonth = (month == 1 && isLeapYear) ? (DAYS_IN_MONTH[month] + 1) : DAYS_IN_MONTH[month]))
		{			
			day -= daysInMonth;
			month++;
		}

		// set month back to normal (Jan = 1)
		month++;

		long hour = remainder / 3600;
		long minute = (remainder - (hour * 3600)) / 60;
		long second = remainder - (hour * 3600) - (minute * 60);

		int offset=0;
		byte[] packet = new byte[6];
		// Only two year digits are kept, e.g. 2024 is stored as 24.
		packet[offset + 0] = (byte)(year % 100 & 0xff);
		packet[offset + 1] = (byte)(month & 0xff);
		packet[offset + 2] = (byte)(day & 0xff);
		packet[offset + 3] = (byte)(hour & 0xff);
		packet[offset + 4] = (byte)(minute & 0xff);
		packet[offset + 5] = (byte)(second & 0xff);
		
		return packet;
	}

    private boolean checkClockPacket(byte dataPacket[], int offset)
    {              
        boolean isValid=true;
        // Fields are read as unsigned 0–255 values before being compared with their upper limits.
        int year = (dataPacket[offset + 0]&0xff);
        int month = (dataPacket[offset + 1]&0xff);
        int day = (dataPacket[offset + 2]&0xff);
        int hour = (dataPacket[offset + 3]&0xff);
        int minute = (dataPacket[offset + 4]&0xff);
        int second = (dataPacket[offset + 5]&0xff);

        if ((year >= 0xff)
                || (month > 12)
                || (day > 31)
                || (hour > 23)
                || (minute > 59)
                || (second > 59))
        {
            Logger.error("setTimeFromTimestamp: invalid time");
            isValid=false;
        }        
        return isValid;
    }
    
    private boolean updateRTC(byte dataPacket[], int offset)
    {
        boolean isUpdated=true;
        StringBuffer dateFormat = new StringBuffer();

        int year = (dataPacket[offset + 0]&0xff);
        int month = (dataPacket[offset + 1]&0xff);
        int day = (dataPacket[offset + 2]&0xff);
        int hour = (dataPacket[offset + 3]&0xff);
        int minute = (dataPacket[offset + 4]&0xff);
        int second = (dataPacket[offset + 5]&0xff);

        // write result to RTC	    
        dateFormat.append(AT_RTC);
        dateFormat.append('"');
        // Each field is zero-padded to two digits (year 5 becomes "05"), giving
        // "yy/MM/dd,hh:mm:ss" in quotes, followed by a carriage return.
        dateFormat.append((year < 10) ? new StringBuffer("0").append(year).toString() : new StringBuffer().append(year).toString());
        dateFormat.append("/");
        dateFormat.append((month < 10) ? new StringBuffer("0").append(month).toString() : new StringBuffer().append(month).toString());
        dateFormat.append("/");
        dateFormat.append((day < 10) ? new StringBuffer("0").append(day).toString() : new StringBuffer().append(day).toString());
        dateFormat.append(",");
        dateFormat.append((hour < 10) ? new StringBuffer("0").append(hour).toString() : new StringBuffer().append(hour).toString());
        dateFormat.append(':');
        dateFormat.append((minute < 10) ? new StringBuffer("0").append(minute).toString() : new StringBuffer().append(minute).toString());
        dateFormat.append(':');
        dateFormat.append((second < 10) ? new StringBuffer("0").append(second).toString() : new StringBuffer().append(second).toString());
        dateFormat.append('"');
        dateFormat.append('\r');

        final String cclkATCmdString = dateFormat.toString();
        Logger.debug(new StringBuffer("44.setTimeFromTimestamp() - ").append(cclkATCmdString).toString());
        // The AT command runs on its own thread so the caller does not wait for the modem. When
        // the command returns, syncMillis is cleared and getTimeMillis switches to
        // System.currentTimeMillis.
        Thread clockThread = new Thread(new Runnable(){
            public void run() {
                Logger.debug("44.clockThread: start");
                String response = EHS6Connector.INSTANCE.sendATCmd(cclkATCmdString);
                Clock.INSTANCE.syncMillis = -1;
                FFSLogger.debug(new StringBuffer("44.clockThread: ").append(response).toString());            
            }
        });
        clockThread.start();
        
        // Success means the thread was started; the modem's reply is only logged.
        return isUpdated;
    }

    private static final String AT_RTC =  "AT+CCLK=";		
}

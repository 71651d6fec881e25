package com.siemens.sis.sde.wcm.util;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;

public class ClockUtils {

  private static final int PERIOD_YEAR   = 1;
  private static final int PERIOD_MONTH  = 2;
  private static final int PERIOD_DAY    = 3;
  private static final int PERIOD_HOUR   = 4;
  private static final int PERIOD_MINUTE = 5;

  private static byte[] lastTimeStamp   = new byte[6];

  public static String getTimeStamp() {
    byte[] currentTime = new byte[6];
    Clock.INSTANCE.writeTimestamp6Bytes(currentTime, 0);
    return Timestamp.INSTANCE.data2Text(currentTime, 0);
  }

 /**
  * Returns the current time as string without colon, to be used for file timestamps.
  * <p>
  * If the current time is not later than the last returned time stamp (up to the minute),
  * the minute following the last time stamp is used instead, so that each file name is unique.
  *
  * @return  the current time stamp without colon
  */
  public static String getTimeStampForFtpFile() {

    byte[] currentTime = new byte[6];

    Clock.INSTANCE.writeTimestamp6Bytes(currentTime, 0);

    if (lastTimeStamp != null && isEqualToLast(currentTime, PERIOD_MINUTE)) {
      currentTime = getNextTimeStamp(PERIOD_MINUTE);
    }
    lastTimeStamp = currentTime;
    String timeStampString = Timestamp.INSTANCE.data2Text(currentTime, 0);
    int colonPos = timeStampString.indexOf(":");
    return timeStampString.substring(0, colonPos) + timeStampString.substring(colonPos+1);
  }

  private static byte[] getNextTimeStamp(int period) {
    byte[] nextTimeStamp = new byte[6];
    if (period > nextTimeStamp.length) {
      throw new IllegalArgumentException("period: " + period);
    }
    int carry = 1;
    for (; period > 0; --period) {
      int maxValue = 0;
      switch (period) {
      case PERIOD_YEAR:
        maxValue = 100;  // 0 .. 99
        break;
      case PERIOD_MONTH:
        maxValue = 13;   // 1 .. 12
        break;
      case PERIOD_DAY:
        int month = lastTimeStamp[1] & 0x0FF;
        if (month == 2) {
          int year = lastTimeStamp[0] & 0x0FF;
          boolean isLeapYear = (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0);
          maxValue = (isLeapYear ? 1 : 0);
        }
        maxValue += (Clock.DAYS_IN_MONTH[month - 1] + 1);   // 1..DAYS_IN_MONTH[month-1]
        break;
      case PERIOD_HOUR:
        maxValue = 24;
        break;
      case PERIOD_MINUTE:
      case (PERIOD_MINUTE+1):
        maxValue = 60;
        break;
      }
      final int currValue = (lastTimeStamp[period - 1] & 0xFF) + carry;   // accumulate carry
      int newValue = currValue % maxValue;  // wraps to zero on overflow
      if ((newValue == 0) && (period == PERIOD_MONTH || period == PERIOD_DAY)) {  // month and day start at one
        ++newValue; // correct overflow
      }
      nextTimeStamp[period - 1] = (byte) newValue;
      carry = currValue / maxValue;  // one on overflow, otherwise zero
    }
    return nextTimeStamp;
  }

 /**
  * Determines whether the received time stamp is equal to the last time stamp at least in the specified period.
  * A time stamp earlier than the last one is treated as equal.
  * @param timeStamp       the time stamp to be tested
  * @param period          determines at which level equality should be tested (1..6)
  * @return                <code>true</code> if the specified time stamp is equal to the last time at least
  *                        in the specified period; otherwise <code>false</code>
  * @throws IllegalArgumentException if the specified period is not within the specified range
  */
  private static boolean isEqualToLast(byte[] timeStamp, final int period) {
    if (period < PERIOD_YEAR || period > timeStamp.length) {
      throw new IllegalArgumentException("Invalid period (1..6) : " + period);
    }
    int cnt = 0;   // counts the number of equal elements up to period
    for (int i = 0; i < period; ++i) {
      int diff = (timeStamp[i] & 0xFF) - (lastTimeStamp[i] & 0xFF);
      if (diff < 0) {      // earlier than last: treated as equal, no comparison required any more!
        cnt = period;
        break;
      }
      if (diff == 0) {   // equal: count up
        ++cnt;
      } else {           // later than last: not equal
        break;
      }
    }
    if (cnt == period) {
      return true;
    }
    return false;
  }

 /**
  * Waits at least the specified number of ms to deploy a delay.
  *
  * @param duration  delay in ms
  */
  public static void pause(long duration) {
    try {
      Thread.sleep(duration);
    } catch (InterruptedException ex) {
      Logger.warn("xx.pause: " + ex.getMessage());
    }
  }
}

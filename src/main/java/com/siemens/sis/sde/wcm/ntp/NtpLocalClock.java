/*
 * Adapts the device Clock singleton to INtpLocalClock: reads pass straight through, while writes
 * add the configured Timezone in whole hours.
 */
package com.siemens.sis.sde.wcm.ntp;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

/**
 *The implementation of the local clock for NTP client
 *It proxies calls to the device clock and applies the configured timezone offset.
 */
public class NtpLocalClock implements INtpLocalClock {
	private static final long MILLISECONDS_IN_HOUR = 3600000;

	public long getCurrentTimeInMillis() {
		return Clock.INSTANCE.getTimeMillis();
	}

	public void setCurrentTimeInMillis(long currentTime) {
		// Example: Timezone 2 adds 7200000 ms before the value is stored.
		Clock.INSTANCE.setTimeMillis(currentTime 
				+ (ConfigurationManager.INSTANCE.getIntegerValue("Timezone") * MILLISECONDS_IN_HOUR));
	}
}

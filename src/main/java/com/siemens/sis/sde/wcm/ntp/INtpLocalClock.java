/*
 * Read and write access to the millisecond clock that NtpClient synchronizes.
 */
package com.siemens.sis.sde.wcm.ntp;

/**
 * An abstraction for the client that is going to be synchronized
 *
 */
public interface INtpLocalClock {
	public void setCurrentTimeInMillis(final long currentTime);
	
	public long getCurrentTimeInMillis();
}

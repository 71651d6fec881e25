/*
 * Holds the two values from NtpMessage.calculateSyncResult: the clock offset, which NtpClient adds
 * to the reply's arrival time, and the round-trip delay.
 */
package com.siemens.sis.sde.wcm.ntp;

/**
 * This class represents the result of a synchronization.
 * 
 * @see NtpClient
 * 
 */
public class NtpSyncResult {

	// How far away the local clock was from the NTP server
	private long clockOffset = 0;

	// How long it took to retrieve the time from the NTP server
	private long roundTripDelay = 0;

	/**
	 * A positive offset means the server is ahead; e.g. 490 moves the clock forward 490 ms.
	 */
	public NtpSyncResult(long offset, long delay) {
		this.clockOffset = offset;
		this.roundTripDelay = delay;
	}

	/**
	 * Gets the offset between the local clock and the server's clock.
	 * 
	 * @return The clock offset, in milliseconds.
	 */
	public long getClockOffset() {
		return clockOffset;
	}

	/**
	 * Gets the time it took for a request to be sent to the NTP server and for
	 * the response to come back.
	 * 
	 * @return The time it took to retrieve the time, in milliseconds.
	 */
	public long getRoundTripDelay() {
		return roundTripDelay;
	}
}

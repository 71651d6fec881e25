/*
 * Stores an NTP timestamp as its 8 wire bytes, 32 bits of whole seconds since 1900 followed by a
 * 32-bit binary fraction, both big-endian, and converts it to and from Unix milliseconds.
 */
package com.siemens.sis.sde.wcm.ntp;

/*
 * All NTP timestamps are stored as this class.
 */
public class NtpTimestamp {

    /*
     * The number of milliseconds between Jan 1, 1900 (NTP epoch) and
     * Jan 1, 1970, 00:00:00am (Unix epoch time)
     */
    private static final long OFFSET_BETWEEN_1900_AND_1970_IN_MILLIS = 2208988800000L;

    private static final long FRACTION_MULTIPLICATOR = 4294967296L;

    public static final short NTP_TIMESTAMP_SIZE = 8;

    private byte[] bytes;

    /**
     * sec2 first holds the millisecond remainder. Example: time 500 gives seconds 2208988800 and
     * fraction 500·2^32/1000 = 0x80000000.
     */
    public NtpTimestamp(long time) {
        bytes = new byte[NTP_TIMESTAMP_SIZE];
        long sec2 = 0L;
        long frac2 = 0L;
        sec2 = (time + OFFSET_BETWEEN_1900_AND_1970_IN_MILLIS) % 1000;
        frac2 = (sec2 * FRACTION_MULTIPLICATOR) / 1000;
        sec2 = (time + OFFSET_BETWEEN_1900_AND_1970_IN_MILLIS) / 1000;
        int i = 0;
        for (i = 0; i < 4; i++) {
            bytes[i] = (byte) ((sec2 >> (24 - (i * 8))) & 0xff);
        }
        for (i = 4; i < 8; i++) {
            bytes[i] = (byte) ((frac2 >> (24 - ((i-4) * 8))) & 0xff);
        }
    }
    
	/**
	 * The bytes are copied, so later changes to the source array do not affect this timestamp.
	 */
	public NtpTimestamp(byte[] array) {
		if (array.length != NTP_TIMESTAMP_SIZE) {
			throw new IllegalArgumentException(
					"NTP byte array size invalid. Proper array size : "
							+ NTP_TIMESTAMP_SIZE);
		}

		int i = 0;
		bytes = new byte[NTP_TIMESTAMP_SIZE];
		for (i = 0; i < NTP_TIMESTAMP_SIZE; i++) {
			bytes[i] = array[i];
		}
	}

    /**
     * Inverse of the long constructor, dropping sub-millisecond parts: fraction 0x80000000 gives
     * 0x80000000·1000 >> 32 = 500 ms.
     */
    public long toMillisSince1970() {
        int i = 0;
        long time = 0L;
        long temp = 0L;
        long frac = 0L;

        for (i = 0; i < 4; i++) {
            temp = ((long) bytes[i] & 0xffl);
            time += temp << (24 - (i * 8));
        }
        for (i = 4; i < 8; i++) {
            temp = ((long) bytes[i] & 0xffl);
            frac += temp << (24 - ((i-4) * 8));
        }
        time *= 1000L;
        frac *= 1000L;
        frac = frac >> 32;
        time += frac;

        return (time - OFFSET_BETWEEN_1900_AND_1970_IN_MILLIS);
    }

    /**
     * Returns the internal array itself, so callers must not modify it.
     */
    public byte[] getBytes() {
        return bytes;
    }

}

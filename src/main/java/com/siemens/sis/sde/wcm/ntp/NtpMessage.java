/*
 * Represents the 48-byte NTP packet and converts between its wire form and its fields. The
 * byte-array constructor parses a server reply, the long constructor builds a client request, and
 * toByteArray serializes either. calculateSyncResult turns a reply's timestamps plus the local
 * arrival time into offset and round-trip delay. Multi-byte fields are big-endian, fixed-point
 * values are 16.16, and each timestamp's 8 bytes are handled by NtpTimestamp.
 */
package com.siemens.sis.sde.wcm.ntp;

public class NtpMessage {

	public static final int NTP_MESSAGE_SIZE_IN_BYTES = 48;

	// This is a two-bit code warning of an impending leap second to be
	// inserted/deleted in the last minute of
	// the current day.
	int leapIndicator = 0;

	// This value indicates the NTP/SNTP version number.
	// The version number is 3 for Version 3 (IPv4 only) and 4 for
	// Version 4 (IPv4, IPv6 and OSI)
	byte version = 3;

	// This value indicates the mode.
	// mode=3, i.e. the message was sent in client mode.
	byte mode = 3;

	// This value indicates the stratum level of the local clock.
	short stratum = 0;

	// This value indicates the maximum interval between successive messages,
	// in seconds to the nearest power of two.
	// The values that can appear in this field presently range from 4 (16 s)
	// to 14 (16384 s); however, most applications use only the sub-range 6
	// (64 s) to 10 (1024 s).
	byte poll = 0;

	// This value indicates the precision of the local clock, in seconds to
	// the nearest power of two.
	// The values that normally appear in this field range from -6 for
	// mains-frequency clocks to -20 for microsecond clocks found on some
	// workstations.
	byte precision = 0;

	// This value indicates the total roundtrip delay to the primary reference
	// source, in seconds.
	// Note that this variable can take on both positive and negative values,
	// depending on the relative time and frequency offsets.
	// The values that normally appear in this field range from negative
	// values of a few milliseconds to positive values of several hundred
	// milliseconds.
	double rootDelay = 0;

	// This value indicates the nominal error relative to the primary
	// reference source, in seconds.
	// The values that normally appear in this field range from 0 to several
	// hundred milliseconds.
	double rootDispersion = 0;

	// This is a 4-character ASCII string, left justified and zero padded to
	// 32 bits.
	// In NTP Version 3 secondary servers, this is the four-octet IPv4 address
	// of the reference source.
	char referenceId[] = new char[4];

	// This is the time at which the local clock was last set or corrected, in
	// seconds since
	// 00:00 1-Jan-1900.
	NtpTimestamp referenceTimestamp;

	// This is the time at which the request departed the client for the
	// server, in seconds since
	// 00:00 1-Jan-1900.
	NtpTimestamp originateTimestamp;

	// This is the time at which the request arrived at the server, in seconds
	// since
	// 00:00 1-Jan-1900.
	NtpTimestamp receiveTimestamp;

	// This is the time at which the reply departed the server for the client,
	// in seconds since
	// 00:00 1-Jan-1900.
	NtpTimestamp transmitTimestamp;

	/**
	 * Constructs a <code>NtpMessage</code> from an array of bytes.
	 */
	public NtpMessage(byte[] array) {
		// See the packet format diagram in RFC 2030 for details
		leapIndicator = (byte) ((array[0] >> 6) & 0x3);
		// The array must hold at least 48 bytes. Byte 0 packs leap (top 2 bits), version (next 3)
		// and mode (low 3); e.g. 0x1C gives version 3, mode 4.
		version = (byte) ((array[0] >> 3) & 0x7);
		mode = (byte) (array[0] & 0x7);
		// Stratum is widened unsigned; poll and precision stay signed because they are
		// powers-of-two exponents.
		stratum = unsignedByteToShort(array[1]);
		poll = array[2];
		precision = array[3];

		// Signed 16.16 seconds: array[4] keeps its sign and the rest are unsigned. Bytes 00 01 80
		// 00 give 1 + 128/256 = 1.5.
		rootDelay = (array[4] * 256.0) + unsignedByteToShort(array[5])
				+ (unsignedByteToShort(array[6]) / 256.0)
				+ (unsignedByteToShort(array[7]) / 65536.0);

		// Same layout, but every byte is treated as unsigned.
		rootDispersion = (unsignedByteToShort(array[8]) * 256.0)
				+ unsignedByteToShort(array[9])
				+ (unsignedByteToShort(array[10]) / 256.0)
				+ (unsignedByteToShort(array[11]) / 65536.0);

		// Each byte becomes one char with no character-set decoding.
		referenceId[0] = (char) array[12];
		referenceId[1] = (char) array[13];
		referenceId[2] = (char) array[14];
		referenceId[3] = (char) array[15];

		// The four timestamps sit at offsets 16, 24, 32 and 40, 8 bytes each.
		referenceTimestamp = new NtpTimestamp(timestampBytesFromOffset(array,
				16));

		originateTimestamp = new NtpTimestamp(timestampBytesFromOffset(array,
				24));

		receiveTimestamp = new NtpTimestamp(timestampBytesFromOffset(array, 32));

		transmitTimestamp = new NtpTimestamp(timestampBytesFromOffset(array,
				40));
	}

	/**
	 * Constructs a NtpMessage client message with default values for version
	 * and mode.
	 */
	public NtpMessage(long currentTimeInMillis) {
		// Version 3 and mode 3 come from the field initializers. All three client timestamps hold
		// the same local time, and NtpClient later matches the reply's originate field against
		// transmitTimestamp.
		referenceTimestamp =  new NtpTimestamp(0L);

		originateTimestamp = new NtpTimestamp(currentTimeInMillis);

		receiveTimestamp = new NtpTimestamp(currentTimeInMillis);

		transmitTimestamp = new NtpTimestamp(currentTimeInMillis);
	}

	/**
	 * Parses a response from an NTP server, and obtains the
	 * NtpSynchronizationResult.
	 * 
	 * @see NtpSyncResult
	 * @param remoteEndTimestamp
	 *            The end time in the destination's clock.
	 * 
	 * @return The synchronization result between the local clock and that of
	 *         the server.
	 */
	public NtpSyncResult calculateSyncResult(long remoteEndTimestamp) {
		// T0 = client's timestamp of request origin
		// T1 = server's timestamp of request receipt
		// T2 = server's timestamp of reply transmission
		// T3 = client's timestamp of reply receipt

		long roundTrip = (remoteEndTimestamp
				- originateTimestamp.toMillisSince1970() - (transmitTimestamp
				.toMillisSince1970() - receiveTimestamp.toMillisSince1970()));
		// Offset is ((T1−T0)+(T2−T3))/2 with integer division. With T0=1000, T1=1500, T2=1510 and
		// T3=1030, the round trip is 1030−1000−10 = 20 ms and the offset is (500+480)/2 = 490 ms,
		// so the local clock is 490 ms behind.
		long clockOffset = ((receiveTimestamp.toMillisSince1970()
				- originateTimestamp.toMillisSince1970() + transmitTimestamp
				.toMillisSince1970()) - remoteEndTimestamp) / 2;

		return new NtpSyncResult(clockOffset, roundTrip);
	}

	/**
	 * Represents a {@link NtpMessage} as a byte array.
	 */
	public byte[] toByteArray() {
		byte[] array = new byte[NTP_MESSAGE_SIZE_IN_BYTES];

		// With the default leap 0, version 3 and mode 3, this gives (3<<3)|3 = 0x1B.
		byte li_vn_mode = (byte) (((leapIndicator & 0x03) << 6)
				| ((version & 0x07) << 3) | (mode & 0x07));

		array[0] = li_vn_mode;
		array[1] = (byte) stratum;
		array[2] = poll;
		array[3] = precision;

		// Inverse of the parsing: 1.5 s becomes 98304 = 0x00018000, written big-endian.
		int l = (int) (rootDelay * 65536.0);
		array[4] = (byte) ((l >> 24) & 0xFF);
		array[5] = (byte) ((l >> 16) & 0xFF);
		array[6] = (byte) ((l >> 8) & 0xFF);
		array[7] = (byte) (l & 0xFF);

		long ul = (long) (rootDispersion * 65536.0);
		array[8] = (byte) ((ul >> 24) & 0xFF);
		array[9] = (byte) ((ul >> 16) & 0xFF);
		array[10] = (byte) ((ul >> 8) & 0xFF);
		array[11] = (byte) (ul & 0xFF);

		// Only the low 8 bits of each char are kept.
		array[12] = (byte) referenceId[0];
		array[13] = (byte) referenceId[1];
		array[14] = (byte) referenceId[2];
		array[15] = (byte) referenceId[3];

		timestampToByteArrayAt(array, 16, referenceTimestamp);
		timestampToByteArrayAt(array, 24, originateTimestamp);
		timestampToByteArrayAt(array, 32, receiveTimestamp);
		timestampToByteArrayAt(array, 40, transmitTimestamp);

		return array;
	}

	/**
	 * Converts an unsigned byte (0-255) to a signed short (0-255).
	 */
	private short unsignedByteToShort(byte b) {
		// Example: (byte)0xC8 is −56, and 128 + (0xC8 & 0x7f) = 128 + 72 = 200.
		if ((b & 0x80) == 0x80) {
			return (short) (128 + (b & 0x7f));
		} else
			return b;
	}

	/**
	 * offset + 8 must not exceed the array length.
	 */
	private byte[] timestampBytesFromOffset(byte[] messageArray, int offset) {
		byte[] dst = new byte[NtpTimestamp.NTP_TIMESTAMP_SIZE];
		int i = 0;
		for (i = 0; i < NtpTimestamp.NTP_TIMESTAMP_SIZE; i++) {
			dst[i] = messageArray[i + offset];
		}
		return dst;
	}

	private void timestampToByteArrayAt(byte[] messageArray, int offset,
			NtpTimestamp src) {
		byte[] dst = src.getBytes();
		int i = 0;
		for (i = 0; i < NtpTimestamp.NTP_TIMESTAMP_SIZE; i++) {
			messageArray[i + offset] = dst[i];
		}
	}
}

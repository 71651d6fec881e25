/*
 * Calls the firmware's clock, string and converter code directly, without a running meter, over a
 * MicroEmulator file system rooted at the test flash folder. The CSV and QC tests feed their input
 * through inParts, at most 30 bytes per read, so a converter that expects one read to fill a whole
 * record fails here. The class-wide 10-second Timeout turns any call that blocks into a test
 * failure.
 */
package com.siemens.sis.sde.wcm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.siemens.sis.sde.wcm.Meter;
import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.util.converter.CsvConverter;
import com.siemens.sis.sde.wcm.util.converter.QcConverter;
import com.siemens.sis.sde.wcm.util.converter.datatype.Mask;
import com.siemens.sis.sde.wcm.util.converter.datatype.NrOfDecimals;
import com.siemens.sis.sde.wcm.util.converter.datatype.QcType;
import com.siemens.sis.sde.wcm.util.converter.datatype.QcUint8;
import com.siemens.sis.sde.wcm.util.converter.datatype.Uint32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.cldc.file.FileSystem;

/** The conversions, clock and string rules under the file names, SMS texts, CSV and QC uploads. */
public class ConversionTest {
	/** A buffer pool run dry blocks its callers for good. */
	@Rule
	public Timeout timeout = Timeout.seconds(10);

	/** The shipped settings on a flash drive a:/ of MicroEmulator's file system, as the totals read them. */
	@BeforeClass
	public static void flash() throws Exception {
		Meter meter = new Meter();
		// The root is the flash folder's parent plus a trailing slash, so the flash folder itself
		// shows up as a drive.
		new FileSystem().registerImplementation(
				Collections.singletonMap("fsRoot", meter.flash.getParentFile().getAbsolutePath() + "/"));
		// It is replaced only after the file system root is registered, so this fresh manager
		// works on the test flash.
		ConfigurationManager.INSTANCE = new ConfigurationManager();
	}

	/** A stream that hands out at most 30 bytes a read, as a slow flash or socket does. */
	private static InputStream inParts(byte[] data) {
		return new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				// InputStream.read(byte[]) calls this three-argument read, so it is capped at 30
				// too; the single-byte read is not overridden.
				return super.read(b, off, Math.min(len, 30));
			}
		};
	}

	@Test
	public void theClockKeepsTheLeapDay() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(2024, Calendar.FEBRUARY, 29, 12, 0, 0);
		// Year 2024 comes out as 24 and the month is 1-based, so Calendar.FEBRUARY, which is 1,
		// appears as 2.
		assertArrayEquals(new byte[] { 24, 2, 29, 12, 0, 0 }, Clock.INSTANCE.getDateFromTimeStamp(c.getTimeInMillis()));
	}

	@Test
	public void aLaterDayWithAnEarlierHourIsANewFileStamp() throws Exception {
		Field sync = Clock.class.getDeclaredField("syncMillis");
		sync.setAccessible(true);
		Calendar c = Calendar.getInstance();
		try {
			c.set(2031, Calendar.MAY, 17, 12, 34);
			// Writing the private syncMillis by reflection sets the clock to a fixed time in the
			// default time zone.
			sync.setLong(Clock.INSTANCE, c.getTimeInMillis());
			assertEquals("2031-05-17 1234", ClockUtils.getTimeStampForFtpFile());
			c.set(2031, Calendar.MAY, 18, 10, 0);
			sync.setLong(Clock.INSTANCE, c.getTimeInMillis());
			// 10:00 is earlier in the day than 12:34, yet the later date must still give the new
			// stamp.
			assertEquals("2031-05-18 1000", ClockUtils.getTimeStampForFtpFile());
		} finally {
			// Runs even when an assert fails, so later tests do not see the forced time.
			sync.setLong(Clock.INSTANCE, -1);
		}
	}

	@Test
	public void tokensKeepTheirFirstCharacter() {
		// With '(' and ')' present, both are dropped; with ':' and '\r' absent, "ab" keeps its
		// leading a.
		assertArrayEquals(new String[] { "12", "99" }, StringUtils.INSTANCE.tokenize("(12,99)", ',', '(', ')'));
		assertArrayEquals(new String[] { "ab", "cd" }, StringUtils.INSTANCE.tokenize("ab,cd", ',', ':', '\r'));
	}

	@Test
	public void aFailedFormatGivesItsBufferBack() {
		for (int i = 0; i < 40; i++) {
			try {
				// Each call fails because "x" is no number for %d.
				StringUtils.INSTANCE.format("%d", new Object[] { "x" });
				fail();
			} catch (IllegalArgumentException e) {
			}
		}
		// This format needs a buffer from the same pool; if the 40 failures had each kept one, a
		// drained pool would block this call until the Timeout.
		assertEquals("7.csv", StringUtils.INSTANCE.format("%d.csv", new Object[] { Integer.valueOf(7) }));
	}

	@Test
	public void fieldsAndNumbersConvertAsTheyAre() {
		assertEquals("ND TT ", Mask.INSTANCE.data2Text(new byte[] { 0x10, 0x08 }, 0));
		byte[] data = new byte[4];
		// 4294967295 is 2^32 - 1, above Java's int range, and it must round-trip through the 4
		// bytes unchanged.
		Uint32.INSTANCE.text2Data("4294967295", data, 0);
		assertEquals("4294967295", Uint32.INSTANCE.data2Text(data, 0));
		// Two digits after the point give 2; "12" has no point and gives 0.
		NrOfDecimals.INSTANCE.text2Data("1.23", data, 0);
		assertEquals(2, data[0]);
		NrOfDecimals.INSTANCE.text2Data("12", data, 0);
		assertEquals(0, data[0]);
	}

	@Test
	public void aRecordReadInPartsIsOneCsvLine() throws Exception {
		InputStream csv = new CsvConverter().open(inParts(Meter.history()));
		byte[] line = new byte[200];
		// A single read of up to 200 bytes must already hold the whole first record, even though
		// the source supplies only 30 bytes per read.
		String first = new String(line, 0, csv.read(line), "ISO-8859-1");
		assertTrue(first, first.startsWith("2024-03-15 13:45;12.500;") && first.contains(";1234.567;"));
	}

	@Test
	public void aCertificateReadInPartsIsConvertedWholeAndEnds() throws Exception {
		byte[] binary = new byte[1024];
		// This is the same byte that MailTest sets by hand: block 16 of 40 bytes, plus 1, is
		// offset 641.
		binary[new QcType("Battery capacity", 30000, QcUint8.INSTANCE).getOffset() + 1] = 80;
		InputStream html = new QcConverter().open(inParts(binary));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		for (int reads = 0; (n = html.read(buffer)) != -1; reads++) {
			// The output must end within 100 reads of 512 bytes, so a stream that never returns -1
			// fails here instead of looping.
			assertTrue("no end of stream", reads < 100);
			out.write(buffer, 0, n);
		}
		assertTrue(out.toString("ISO-8859-1").contains("<td>Battery capacity</td><td>80</td>"));
	}
}

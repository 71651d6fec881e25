/*
 * Checks on separate instances that a fault raised by a stranger's SMS reaches the MCU and
 * survives a restart, and that a flash log file is mailed and then deleted.
 */
package com.siemens.sis.sde.wcm.datalogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import java.io.File;

import org.junit.Test;

/** Health channels and the flash log, beside the other jobs. */
public class BackgroundTest {

	@Test
	public void aFaultReachesTheMcuAndOutlivesARestart() throws Exception {
		try (Meter meter = new Meter().set("SMS_RegUser1", "+4917000001").set("DLAlarm", "255")) {
			meter.startLoggedOn();
			meter.sms("+4917000666", "TestEmail;");
			meter.expect("45 80", 30);
			meter.send("05");
			assertEquals("85 80", meter.expect("85", 10));
			// 01 FF shuts the program down; the restart reuses the same folders, so the second 85
			// 80 shows the fault kept across it.
			meter.send("01 FF");
			meter.awaitLog("destroyApp", 10);
			Thread.sleep(1000);
			meter.close();
			meter.start();
			meter.send("05");
			assertEquals("85 80", meter.expect("85", 10));
		}
	}

	@Test
	public void theFlashLogIsMailedWithTheHistoryAndThenRemoved() throws Exception {
		try (Meter meter = new Meter().set("FFS_LOG", "1")) {
			meter.startLoggedOn();
			File logs = new File(meter.flash, "FFSLog");
			String[] before = logs.list();
			assertEquals(1, before.length);
			assertTrue(before[0].startsWith("log_"));
			meter.sendFile(0x11, "hist.bin", Meter.history());
			meter.expect("91 11 01", 60);
			// Skips the first mail; the second, awaited up to 30 s, must carry the log file.
			meter.outbox("mail", 10);
			String logMail = meter.outbox("mail", 30);
			assertTrue(logMail, logMail.contains("smSubj=Logfiles-MAG8000:") && logMail.contains("--- " + before[0]
					+ "\n") && logMail.contains(": Starting sending email with measurement data: "));
			Thread.sleep(1000);
			assertFalse(new File(logs, before[0]).exists());
		}
	}
}

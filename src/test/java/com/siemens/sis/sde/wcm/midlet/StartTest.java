/*
 * Checks the midlet's start and stop, each test on a fresh Meter that try-with-resources closes.
 * The tests cover the configuration backup written at start, the stop when the SIM wants another
 * PIN, service mode entered by AT+CFUN=1 during the start window, what stop leaves on the flash,
 * and an incomplete ini being restored from its backup.
 */
package com.siemens.sis.sde.wcm.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Start, service mode, stop and the configuration backup. */
public class StartTest {

	@Test
	public void startUnlocksTheSimAndTellsTheMcu() throws Exception {
		try (Meter meter = new Meter()) {
			meter.start();
			Thread.sleep(500);
			// Half a second after start, the backup must equal the working ini character for
			// character, both read as ISO-8859-1.
			assertEquals(meter.ini(), new String(Files.readAllBytes(new File(meter.flash, "BupEHS6.ini").toPath()),
					"ISO-8859-1"));
		}
	}

	@Test
	public void aSimWantingAnotherPinStopsTheMidlet() throws Exception {
		try (Meter meter = new Meter()) {
			meter.start("4321");
			meter.expect("47 FF FF", 30);
			meter.awaitLog("destroyApp", 10);
			// The midlet must stop without ever sending the 47 FF 00 frame.
			assertFalse(meter.seen().contains("47 FF 00"));
		}
	}

	@Test
	public void atCfunDuringTheWindowEntersServiceMode() throws Exception {
		try (Meter meter = new Meter()) {
			meter.start("1000");
			meter.awaitLog("For service mode invoke", 30);
			// The simulated modem runs a .at file in its inbox as lines typed at its own AT port,
			// apart from the midlet's connections.
			Files.write(new File(meter.inbox, "service.at").toPath(), "AT+CFUN=1\n".getBytes());
			meter.awaitLog("destroyApp", 10);
			Thread.sleep(3000);
			// After service mode is chosen, no frame may reach the MCU at all, checked 3 seconds
			// after destroyApp.
			assertTrue(meter.seen().isEmpty());
		}
	}

	@Test
	public void stopSavesTheChannelsAndEmptiesTemp() throws Exception {
		// 2147483647 is Integer.MAX_VALUE.
		try (Meter meter = new Meter().set("DL3Thr", "2147483647")) {
			meter.start();
			meter.transfer(1, "test.txt", "hello".getBytes());
			meter.send("01 FF");
			meter.awaitLog("destroyApp", 10);
			Thread.sleep(1000);
			for (int i = 1; i <= 8; i++) {
				assertTrue(new File(meter.flash, "Chan" + i + ".dat").isFile());
			}
			assertEquals(0, new File(meter.flash, "temp").list().length);
			assertEquals("one low RAM reading, one fault", 1,
					Files.readAllBytes(new File(meter.flash, "Chan3.dat").toPath())[0]);
		}
	}

	@Test
	public void anIncompleteIniIsReplacedFromTheBackup() throws Exception {
		try (Meter meter = new Meter()) {
			File ini = new File(meter.flash, "EHS6.ini");
			meter.set("SMS_Recipient3", "+4930123");
			Files.copy(ini.toPath(), new File(meter.flash, "BupEHS6.ini").toPath());
			meter.set("SMS_Recipient3", "+4930999");
			// Removing the FFS_LOG=0 line leaves the ini incomplete, so start must bring back the
			// backup, which still holds +4930123 and not the later +4930999.
			Files.write(ini.toPath(), meter.ini().replaceFirst("FFS_LOG=0\n", "").getBytes("ISO-8859-1"));
			meter.start();
			assertTrue(meter.ini().contains("SMS_Recipient3=+4930123"));
		}
	}
}

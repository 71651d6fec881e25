/*
 * Acts as the MCU for one shared program and checks the answer frame for each serial command,
 * using the modem inbox, the outbox and the program log where the effect is not a frame. Setup
 * logs the module on once, so every test assumes it is already on the network.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the MCU asks over the serial line: status, network, time, identifier, file transfer, SMS and debug. */
public class McuCommandsTest {
	private static Meter meter;

	@BeforeClass
	public static void start() throws Exception {
		meter = new Meter().set("SIM_PIN", "2468").set("DLAlarm", "255").set("DL5Thr", "0");
		meter.start("2468");
		meter.expect("47 00 00", 30);
		meter.send("08");
		meter.expect("88 01", 30);
	}

	@AfterClass
	public static void stop() {
		meter.close();
	}

	@Test
	public void statusIsTheHealthRegister() throws Exception {
		meter.send("05");
		assertEquals("85 00", meter.expect("85", 10));
	}

	@Test
	public void setTimeSetsTheModuleClock() throws Exception {
		// The six bytes after 0A are 24, 5, 17, 12, 34 and 56, read back as 24/05/17,12:3;
		// checking only the tens of minutes lets the clock run on.
		meter.send("0A 18 05 11 0C 22 38");
		meter.expect("8A 01", 10);
		Thread.sleep(500);
		Files.write(new File(meter.inbox, "clock.at").toPath(), "AT+CCLK?\n".getBytes());
		assertTrue(meter.outbox("at.txt", 10).contains("+CCLK: \"24/05/17,12:3"));
	}

	@Test
	public void aDateTheCodeRefusesIsNotSet() throws Exception {
		meter.send("0A 18 0D 11 0C 22 38");
		meter.expect("8A 00", 10);
		assertFalse(meter.log().contains("AT+CCLK=\"24/13"));
	}

	@Test
	public void alarmsGoBySmsUnderTheIdentifier() throws Exception {
		meter.send("0B 4D 45 54 45 52 31");
		meter.expect("8B 01", 10);
		meter.send("10 07 00 00 00 11");
		meter.expect("90 07 01", 30);
		String first = meter.outbox("sms.txt", 10);
		String second = meter.outbox("sms.txt", 10);
		assertTrue(first, first.startsWith("+10000000001\nMETER1 ") && first.endsWith("\nALARM 01 05"));
		assertTrue(second, second.startsWith("+10000000002\nMETER1 ") && second.endsWith("\nALARM 01 05"));
	}

	@Test
	public void historyTotalsGoBySms() throws Exception {
		StringBuilder totals = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			// Each total is two ints: i, then 0x1DCD6500, which is 500000000; the SMS shows total
			// 1 as 1.500, so the second int is billionths.
			totals.append(String.format(" 00 00 00 %02X 1D CD 65 00", i));
		}
		meter.send("12 05 18 05 11 0C 22 38 03" + totals);
		meter.expect("92 05 01", 30);
		String sms = meter.outbox("sms.txt", 10);
		assertTrue(sms, sms.startsWith("+10000000003\n") && sms.contains(" 2024-05-17 12:34\n1.500 2.500 3.500 "));
	}

	@Test
	public void aTransferredFileStandsInTemp() throws Exception {
		byte[] data = new byte[250];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (0xCC + i % 3);
		}
		meter.transfer(3, "data.bin", data);
		assertArrayEquals(data, Files.readAllBytes(new File(meter.flash, "temp/data.bin").toPath()));
	}

	@Test
	public void aFragmentOutOfOrderIsRefused() throws Exception {
		// Announces two fragments (00 02) under transfer id 04, then sends counter 00 01 before 00
		// 00; the trailing 00 of the 83 answer is the refusal.
		meter.send("02 04 6F 75 74 2E 62 69 6E 00 02");
		meter.expect("82 04 01", 10);
		meter.send("03 04 00 01 41 42");
		meter.expect("83 04 00 01 00", 10);
	}

	@Test
	public void debugRunsTheGarbageCollector() throws Exception {
		meter.send("01 04");
		meter.expect("81 01", 10);
	}

	@Test
	public void networkLogOffResetAndPowerOff() throws Exception {
		// Uses its own instance so the shared one stays running for the other tests;
		// try-with-resources kills the process at the end.
		try (Meter own = new Meter().set("SIM_PIN", "2468")) {
			own.start("2468");
			own.expect("47 00 00", 30);
			own.send("08");
			own.expect("88 01", 30);
			own.send("07 FF");
			own.expect("87", 30);
			own.awaitLog("sendATCmd(AT+CFUN=1,1", 10);
			assertTrue(own.ini().contains("SIM_PIN=1000\n"));
			own.send("09");
			own.expect("89 01", 10);
			own.send("06");
			own.expect("86", 10);
			own.awaitLog("AT^SMSO", 10);
		}
	}
}

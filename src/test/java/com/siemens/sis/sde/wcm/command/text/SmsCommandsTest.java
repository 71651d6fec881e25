/*
 * Plays a registered user and an unknown sender texting one shared program, and the MCU answering
 * the frames those texts cause. USER is SMS_RegUser1 from the start, so tests that change the PIN
 * or the registered users put them back before they end. Replies are matched in the outbox by
 * recipient and closing text.
 */
package com.siemens.sis.sde.wcm.command.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import java.nio.ByteBuffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMS text commands from a registered user, and what a sender not registered gets. */
public class SmsCommandsTest {
	private static final String USER = "+4917000001";
	private static Meter meter;

	@BeforeClass
	public static void start() throws Exception {
		meter = new Meter().set("SMS_RegUser1", USER).set("DLAlarm", "255").startLoggedOn();
	}

	@AfterClass
	public static void stop() {
		meter.close();
	}

	@Test
	public void resetAlarmsHealsAndTellsTheRecipients() throws Exception {
		meter.sms(USER, "RESET_ALARMS;");
		meter.expect("50 FF FF FF FF", 30);
		meter.send("D0 09 01");
		meter.expect("80 09 01", 60);
		meter.smsTo("+10000000001", "RESET_ALARMS: OK");
		meter.smsTo("+10000000002", "RESET_ALARMS: OK");
		meter.send("05");
		assertEquals("85 00", meter.expect("85", 10));
	}

	/**
	 * Builds the MCU's 58-byte CE answer: ack, 0E, 1FFF, the date 24-05-17 12:34:56, then the
	 * values the SMS shows as FL 2.5, T1 10.000, A1 12.0, A2 5.0, BT 88% and TT 21.5. An ack of 0
	 * makes it a refusal.
	 */
	private static String measurement(int ack) {
		ByteBuffer b = ByteBuffer.allocate(58);
		b.put((byte) ack).put((byte) 0x0E).putShort((short) 0x1FFF).put(new byte[] { 24, 5, 17, 12, 34, 56 });
		b.putFloat(2.5f).put((byte) 3).put((byte) 3).putInt(10).putInt(0).putLong(0).putLong(0).put((byte) 0);
		b.putFloat(12f).putFloat(5f).put((byte) 88).putInt(0).putFloat(21.5f);
		return "CE " + Meter.hex(b.array());
	}

	@Test
	public void measurementDataGoesToTheSender() throws Exception {
		meter.sms(USER, "GET_MEASUREMENT_DATA;");
		meter.expect("4E 1F FF", 30);
		meter.send(measurement(1));
		meter.expect("8E 0E 01", 60);
		meter.smsTo(USER, " 2024-05-17 12:34\nFL 2.5 m3/d\nT1 10.000\nT2 0.000\nT3 0.000\nVU m3\nA1 12.0 mA\n"
				+ "A2 5.0 V\nBT 88%\nTT 21.5 C\n");
	}

	@Test
	public void aRefusedMeasurementIsAnError() throws Exception {
		meter.sms(USER, "GET_MEASUREMENT_DATA;");
		meter.expect("4E 1F FF", 30);
		meter.send(measurement(0));
		meter.smsTo(USER, "GET_MEASUREMENT_DATA: ERROR");
	}

	@Test
	public void pinChangesTheSimPin() throws Exception {
		meter.sms(USER, "Pin;1000;2222;");
		meter.smsTo(USER, "Pin: OK");
		assertTrue(meter.ini().contains("SIM_PIN=2222\n"));
		meter.sms(USER, "Pin;1000;3333;");
		meter.smsTo(USER, "Pin: ERROR");
		assertTrue(meter.ini().contains("SIM_PIN=2222\n"));
		// Restores PIN 1000, which the RESETMSISDN test sends.
		meter.sms(USER, "Pin;2222;1000;");
		meter.smsTo(USER, "Pin: OK");
	}

	@Test
	public void resetMsisdnEmptiesTheRegisteredUsers() throws Exception {
		meter.sms("+4917000009", "RESETMSISDN;1000;");
		meter.smsTo("+10000000001", "\nMSISDN: +4917000009\nRESETMSISDN: OK");
		assertTrue(meter.ini().contains("SMS_RegUser1=\n"));
		// P4 registers USER again, because the reset emptied SMS_RegUser1 and every other test
		// texts as USER.
		meter.sms(USER, "Configuration;P4=" + USER + ";");
		meter.smsTo(USER, "Configuration: OK");
	}

	@Test
	public void configurationSetsAndSavesAKey() throws Exception {
		meter.sms(USER, "Configuration;P9=+4930555;");
		meter.smsTo(USER, "Configuration: OK");
		assertTrue(meter.ini().contains("SMS_Recipient3=+4930555\n"));
		meter.sms(USER, "Configuration;P41=9;");
		meter.smsTo(USER, "Configuration: ERROR");
		assertTrue(meter.ini().contains("SW_Revision_Nr=10.0.0\n"));
	}

	/** The MCU's part of a parameter session (42, 43 each, 44). */
	private static void mcuSession(String parameter) throws Exception {
		// substring(3) drops the "42 " prefix, leaving the transaction id that the C2, C3 and C4
		// answers repeat.
		String tid = meter.expect("42", 30).substring(3);
		meter.send("C2 " + tid + " 01");
		meter.expect("43 " + tid + " " + Meter.hex(parameter.getBytes()), 10);
		meter.send("C3 " + tid + " 01");
		meter.expect("44 " + tid, 10);
		meter.send("C4 " + tid + " 01");
	}

	@Test
	public void configurationOfAnMcuKeyRunsTheParameterSession() throws Exception {
		meter.sms(USER, "Configuration;P51=5;");
		mcuSession("P51=5");
		meter.smsTo(USER, "Configuration: OK");
	}

	@Test
	public void theWcmConfigurationCommandsAreRegistered() throws Exception {
		meter.sms(USER, "MAG8000_WCM_EHS6_Conf;SMTP_Recipient2=b@example.invalid;");
		// The EHS6 command is checked only through the log and the ini; an OK SMS is awaited only
		// at the third recipient.
		meter.awaitLog("MAG8000_WCM_EHS6_Conf", 30);
		meter.sms(USER, "MAG8000_WCM_MCU_Conf;P52=7;");
		mcuSession("P52=7");
		meter.smsTo("+10000000003", "Configuration: OK");
		assertTrue(meter.ini().contains("SMTP_Recipient2=b@example.invalid\n"));
	}

	@Test
	public void aStrangerIsCountedAsFraud() throws Exception {
		// Counts mails first, so a command that ran would show as one more mail; the pause gives
		// it time before the status bit 0x80 and the count are read.
		int mails = meter.outbox.list((dir, name) -> name.endsWith("mail")).length;
		meter.sms("+4917000666", "TestEmail;");
		meter.awaitLog("TestEmail;] received from: +4917000666", 30);
		Thread.sleep(1000);
		meter.send("05");
		assertTrue((Integer.parseInt(meter.expect("85", 10).substring(3), 16) & 0x80) != 0);
		assertEquals(mails, meter.outbox.list((dir, name) -> name.endsWith("mail")).length);
	}
}

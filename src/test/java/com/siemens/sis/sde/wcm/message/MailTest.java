/*
 * Drives one shared Meter, started and logged on once for the whole class, through each way the
 * firmware sends mail, and checks the mail record that each way leaves in the outbox. Each test
 * triggers the mail with a request frame or an SMS, waits for the reply frame, then takes the mail
 * with meter.outbox and checks its address, recipient, subject and attached text. The meter and
 * its outbox carry over from test to test, so uploads use distinct file names and mailsSoFar
 * counts mails before and after.
 */
package com.siemens.sis.sde.wcm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** History, file, configuration, certificate, test and debug mails through the module's SMTP service. */
public class MailTest {
	/**
	 * Mails and files from earlier tests stay here; this is why the second history upload is named
	 * hist2.bin and why the missing-file test compares counts instead of expecting an empty
	 * outbox.
	 */
	private static Meter meter;

	@BeforeClass
	public static void start() throws Exception {
		meter = new Meter().startLoggedOn();
		// In every exchange here the reply starts with the request byte with 0x80 set: 0x0B gives
		// 0x8B, 0x11 gives 0x91 and 0x13 gives 0x93.
		meter.send("0B 57 31");
		meter.expect("8B 01", 10);
	}

	@AfterClass
	public static void stop() {
		meter.close();
	}

	@Test
	public void historyGoesAsCsvToTheRecipients() throws Exception {
		meter.sendFile(0x11, "hist.bin", Meter.history());
		// A final 01 marks a request that succeeded; the same request on a file that is not there
		// ends in 00 instead (see aFileNotInTempIsNotMailed).
		meter.expect("91 11 01", 60);
		String mail = meter.outbox("mail", 10);
		assertTrue(mail, mail.contains("address=smtp://127.0.0.1:2525\n") && mail.contains("smRcpt=ops@example.invalid\n")
				&& mail.contains("smSubj=MAG8000:W1\n") && mail.contains("--- MAG8000_W1_"));
		assertTrue(mail, mail.contains(".csv\n2024-03-15 13:45;12.500;") && mail.contains(";1234.567;"));
		// split yields one more piece than there are matches, and text follows each stamp so no
		// trailing piece is dropped; 2 therefore means the stamp occurs exactly twice in the mail.
		assertEquals(2, mail.split("2024-03-15 13:45;").length - 1);
	}

	@Test
	public void historyBySmtpsUsesTheSecureAddress() throws Exception {
		meter.sendFile(0x18, "hist2.bin", Meter.history());
		meter.expect("98 18 01", 60);
		// Only the request byte differs from the history test (0x18 instead of 0x11), and that
		// alone switches the address scheme from smtp to smtps.
		assertTrue(meter.outbox("mail", 10).contains("address=smtps://127.0.0.1:2525\n"));
	}

	@Test
	public void aFileGoesUnchangedToTheGivenAddress() throws Exception {
		meter.transfer(0x13, "note.txt", "flow ok\n".getBytes());
		// Request 0x13 carries the file name, recipient and subject as three NUL-terminated
		// strings in hex, and they replace the configured recipients and subject.
		meter.send("13 13 " + Meter.hex("note.txt\0to@example.invalid\0Hello\0".getBytes()));
		meter.expect("93 13 01", 60);
		String mail = meter.outbox("mail", 10);
		assertTrue(mail, mail.contains("smRcpt=to@example.invalid\n") && mail.contains("smSubj=Hello\n")
				&& mail.contains(".txt\nflow ok\n"));
	}

	@Test
	public void aFileNotInTempIsNotMailed() throws Exception {
		int mails = mailsSoFar();
		meter.send("13 14 " + Meter.hex("none.txt\0to@example.invalid\0Hello\0".getBytes()));
		meter.expect("93 14 00", 60);
		assertEquals(mails, mailsSoFar());
	}

	@Test
	public void configurationGoesToTheAddressOfTheSms() throws Exception {
		meter.sms("+4917000001", "RetrieveConf;1000;cfg@example.invalid;");
		// Frame 51 is what the wrong-PIN test below must not see; here it starts the upload whose
		// mail goes to the address given in the SMS rather than to the configured recipients.
		meter.expect("51", 30);
		meter.sendFile(0x14, "conf.txt", "P51=5".getBytes());
		meter.expect("94 14 01", 60);
		String mail = meter.outbox("mail", 10);
		// P3 must hold +10000000000, the SMS centre number that the simulated modem reports by
		// default, and P1 and P46 must be left out.
		assertTrue(mail, mail.contains("smRcpt=cfg@example.invalid\n")
				&& mail.contains("--- MAG8000_W1_Configuration.txt\nP51=5\nP2=\nP3=+10000000000\n")
				&& !mail.contains("P1=") && !mail.contains("P46="));
	}

	@Test
	public void aWrongPinRetrievesNoConfiguration() throws Exception {
		int frames = meter.seen().size();
		meter.sms("+4917000001", "RetrieveConf;9999;cfg@example.invalid;");
		meter.awaitLog("RetrieveConf;9999", 30);
		// Only frames seen after the snapshot taken above count; the 2-second pause after the log
		// line leaves time for a 51 that must not come.
		Thread.sleep(2000);
		assertTrue(!meter.seen().subList(frames, meter.seen().size()).contains("51"));
	}

	@Test
	public void qualificationCertificateIsFilledIn() throws Exception {
		meter.sms("+4917000001", "GET_QC;1000;qc@example.invalid;");
		meter.expect("52", 30);
		byte[] qc = new byte[1024];
		// 16 * 40 + 1 = 641.
		qc[16 * 40 + 1] = 77; // Battery capacity, Modbus address 30000, the low byte of the 17th block
		meter.sendFile(0x1D, "qc.bin", qc);
		meter.expect("9D 1D 01", 60);
		String mail = meter.outbox("mail", 10);
		assertTrue(mail, mail.contains("smRcpt=qc@example.invalid\n") && mail.contains("--- MAG8000_W1_QC_")
				&& mail.contains("<td>Battery capacity</td><td>77</td>"));
	}

	@Test
	public void testEmailGoesToTheRecipients() throws Exception {
		meter.sms("+4917000001", "TestEmail;");
		// No frame is awaited; the mail arriving within 60 seconds is the only sign that the SMS
		// was acted on.
		String mail = meter.outbox("mail", 60);
		assertTrue(mail, mail.contains("smRcpt=ops@example.invalid\n") && mail.contains("smSubj=W1Test\n"));
	}

	@Test
	public void debugMailsATransferredFileAsCsv() throws Exception {
		meter.transfer(0x01, "test.bin", Meter.history());
		meter.send("01 03");
		meter.expect("81 01", 60);
		assertTrue(meter.outbox("mail", 10).contains("--- test.csv\n2024-03-15 13:45;12.500;"));
	}

	private static int mailsSoFar() {
		// Only entries whose names end in mail count, so SMS and AT reply entries in the same
		// folder are skipped.
		return meter.outbox.list((d, n) -> n.endsWith("mail")).length;
	}
}

package com.siemens.sis.sde.wcm.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.sis.sde.wcm.Meter;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** History, configuration and certificate uploads by FTP and FTPS, and NTP sync, against servers on 127.0.0.1. */
public class FtpNtpTest {
	private static Meter meter;
	private static File root;
	private static UserManager users;
	private static FtpServer ftp;
	private static FtpServer ftps;
	private static int ftpPort = Meter.freePort();
	private static int ftpsPort = Meter.freePort();
	/**
	 * Read by the responder thread for each request; false makes it drop requests, so the program
	 * gets no answer.
	 */
	private static volatile boolean ntpAnswers = true;
	private static DatagramSocket ntp;

	@BeforeClass
	public static void start() throws Exception {
		// The meter comes first because the FTP root, the users file and the keystore all live in
		// its folder.
		meter = new Meter();
		root = new File(meter.dir, "ftp");
		root.mkdirs();
		PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
		File userFile = new File(meter.dir, "users.properties");
		userFile.createNewFile();
		userFactory.setFile(userFile);
		users = userFactory.createUserManager();
		saveUser("secret");
		ftp = server(ftpPort, false);
		ftps = server(ftpsPort, true);
		ntp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread responder = new Thread(FtpNtpTest::answerNtp);
		responder.setDaemon(true);
		responder.start();
		// Keys are written before startLoggedOn because Meter.set edits the ini before the start.
		meter.set("FTP_Port", "" + ftpPort).set("FTP_User", "meter").set("FTP_Pass", "secret")
				.set("NTP_Port", "" + ntp.getLocalPort()).set("NTP_Timeout", "3").set("Timezone", "2")
				.set("DLAlarm", "255").startLoggedOn();
		meter.send("0B 46 31");
		meter.expect("8B 01", 10);
	}

	/**
	 * Saving the same name again replaces the password; the wrong-password test uses this to break
	 * the login and then restore it.
	 */
	private static void saveUser(String password) throws Exception {
		BaseUser user = new BaseUser();
		user.setName("meter");
		user.setPassword(password);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
	}

	private static FtpServer server(int port, boolean implicitTls) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		if (implicitTls) {
			File keystore = new File(meter.dir, "ftps.jks");
			// keytool makes a fresh self-signed RSA key pair in the meter folder; exit code 0 is
			// asserted before the keystore is used.
			Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(),
					"-storepass", "secret", "-keypass", "secret", "-alias", "ftps", "-keyalg", "RSA",
					"-dname", "CN=localhost", "-validity", "2").inheritIO().start();
			assertEquals(0, keytool.waitFor());
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword("secret");
			listener.setSslConfiguration(ssl.createSslConfiguration());
			listener.setImplicitSsl(true);
		}
		factory.addListener("default", listener.createListener());
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** Answers in mode 4 from a clock at 2030-01-02 03:04:05 UTC. */
	private static void answerNtp() {
		// 1893553445 is the Unix time of 2030-01-02 03:04:05 UTC; adding 2208988800, the seconds
		// from 1900 to 1970, gives NTP seconds.
		long seconds = 1893553445L + 2208988800L;
		// Any exception, such as the one receive throws once stop closes the socket, ends the loop
		// and the thread.
		try {
			while (true) {
				DatagramPacket request = new DatagramPacket(new byte[48], 48);
				ntp.receive(request);
				if (!ntpAnswers) {
					continue;
				}
				ByteBuffer reply = ByteBuffer.allocate(48);
				// 0x24 means leap indicator 0, version 4 and mode 4; then come stratum 1 and 22
				// zero bytes up to byte 24. The request's transmit timestamp, bytes 40 to 48, is
				// echoed as the originate timestamp.
				reply.put((byte) 0x24).put((byte) 1).put(new byte[22]);
				reply.put(Arrays.copyOfRange(request.getData(), 40, 48));
				// The receive and transmit timestamps carry zero fractions; the int cast keeps the
				// low 32 bits, the unsigned seconds field, although the value exceeds 2^31.
				reply.putInt((int) seconds).putInt(0).putInt((int) seconds).putInt(0);
				ntp.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
			}
		} catch (Exception e) {
		}
	}

	@AfterClass
	public static void stop() {
		meter.close();
		ftp.stop();
		ftps.stop();
		ntp.close();
	}

	/**
	 * Returns the first listed file whose name matches both ends, or null if none does.
	 */
	private static String uploaded(String prefix, String suffix) throws Exception {
		for (String name : root.list()) {
			if (name.startsWith(prefix) && name.endsWith(suffix)) {
				return new String(Files.readAllBytes(new File(root, name).toPath()), "ISO-8859-1");
			}
		}
		return null;
	}

	@Test
	public void historyIsUploadedAsCsv() throws Exception {
		meter.sendFile(0x15, "hist.bin", Meter.history());
		meter.expect("95 15 01", 120);
		String csv = uploaded("MAG8000_F1_20", ".csv");
		assertTrue(csv, csv.startsWith("2024-03-15 13:45;12.500;") && csv.contains(";1234.567;"));
		assertFalse(meter.log().contains("PASS secret"));
	}

	@Test
	public void commandsArrivingDuringAnUploadRunEachInTurn() throws Exception {
		meter.transfer(0x45, "hist4.bin", Meter.history());
		// Sends 15, 05 and 0B without waiting. Because expect files each frame that does not match
		// into seen, awaiting 95, then 85, then 8B asserts that the answers arrive in that order.
		meter.send("15 45 " + Meter.hex("hist4.bin".getBytes()));
		meter.send("05");
		meter.send("0B 46 31");
		meter.expect("95 45 01", 120);
		meter.expect("85", 10);
		meter.expect("8B 01", 10);
	}

	@Test
	public void aServerThatHangsUpFailsAtOnce() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The only accepted connection is closed at once, so the upload must fail with 95 35
			// 00 within 30 s, not the 120 s other uploads get.
			Thread hangUp = new Thread(() -> {
				try {
					server.accept().close();
				} catch (Exception e) {
				}
			});
			hangUp.setDaemon(true);
			hangUp.start();
			meter.sms("+4917000001", "Configuration;P44=" + server.getLocalPort() + ";");
			assertTrue(meter.outbox("sms.txt", 30).endsWith("Configuration: OK"));
			meter.transfer(0x35, "hang.bin", Meter.history());
			meter.send("15 35 " + Meter.hex("hang.bin".getBytes()));
			meter.expect("95 35 00", 30);
		} finally {
			// Switches back to the plain server's port and takes the confirming SMS, so a later
			// outbox call cannot pick it up.
			meter.sms("+4917000001", "Configuration;P44=" + ftpPort + ";");
			meter.outbox("sms.txt", 30);
		}
	}

	@Test
	public void aWrongPasswordUploadsNothingAndCountsAFault() throws Exception {
		saveUser("other");
		try {
			meter.transfer(0x25, "fail.bin", Meter.history());
			int files = root.list().length;
			meter.send("15 25 " + Meter.hex("fail.bin".getBytes()));
			meter.expect("95 25 00", 120);
			// An unchanged file count shows nothing was stored; status bit 0x40 records the fault.
			assertEquals(files, root.list().length);
			meter.send("05");
			assertTrue((Integer.parseInt(meter.expect("85", 10).substring(3), 16) & 0x40) != 0);
		} finally {
			saveUser("secret");
		}
	}

	@Test
	public void configurationIsUploaded() throws Exception {
		meter.sms("+4917000001", "RetrieveConf;1000;cfg@example.invalid;");
		// RetrieveConf makes the program ask the MCU with a 51 frame; the MCU's text P51=5 opens
		// the uploaded file, followed by a P2 line.
		meter.expect("51", 30);
		meter.sendFile(0x16, "conf.txt", "P51=5".getBytes());
		meter.expect("96 16 01", 120);
		assertTrue(uploaded("MAG8000_F1_Configuration_", ".txt").startsWith("P51=5\nP2=\n"));
	}

	@Test
	public void qualificationCertificateIsUploaded() throws Exception {
		meter.sms("+4917000001", "GET_QC;1000;qc@example.invalid;");
		meter.expect("52", 30);
		meter.sendFile(0x1F, "qc.bin", new byte[1024]);
		meter.expect("9F 1F 01", 120);
		assertTrue(uploaded("MAG8000_F1_QC_", ".xhtml").contains("<td>Battery capacity</td><td>0</td>"));
	}

	@Test
	public void historyIsUploadedOverImplicitTls() throws Exception {
		meter.sms("+4917000001", "Configuration;P44=" + ftpsPort + ";");
		assertTrue(meter.outbox("sms.txt", 30).endsWith("Configuration: OK"));
		try {
			meter.transfer(0x1B, "hist3.bin", Meter.history());
			int files = root.list().length;
			meter.send("1B 1B " + Meter.hex("hist3.bin".getBytes()));
			meter.expect("9B 1B 01", 120);
			assertEquals(files + 1, root.list().length);
		} finally {
			meter.sms("+4917000001", "Configuration;P44=" + ftpPort + ";");
			meter.outbox("sms.txt", 30);
		}
	}

	@Test
	public void ntpSetsTheClock() throws Exception {
		meter.send("17");
		assertTrue(meter.expect("97", 120).startsWith("97 FF "));
		Files.write(new File(meter.inbox, "clock.at").toPath(), "AT+CCLK?\n".getBytes());
		// Timezone is 2, so the 03:04 UTC answer reads back as 05:04; the seconds are left open.
		assertTrue(meter.outbox("at.txt", 10).contains("+CCLK: \"30/01/02,05:04:"));
	}

	@Test
	public void ntpWithoutAnAnswerFails() throws Exception {
		ntpAnswers = false;
		try {
			meter.send("17");
			assertTrue(meter.expect("97", 120).startsWith("97 00 "));
		} finally {
			ntpAnswers = true;
		}
	}
}

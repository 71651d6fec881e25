package com.siemens.sis.sde.wcm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The program started as the README starts it, with its own flash folder, modem folder and MCU line,
 * played as the meter's MCU and the SMS sender.
 */
public class Meter implements AutoCloseable {
	public final File dir;
	public final File flash;
	public final File inbox;
	public final File outbox;
	private final int mcuPort = freePort();
	private final List<String> seen = new ArrayList<String>();
	private final Set<String> taken = new HashSet<String>();
	private final LinkedBlockingQueue<String> fromProgram = new LinkedBlockingQueue<String>();
	private Process process;
	private PrintStream mcu;
	private int smsCount;

	public Meter() throws IOException {
		dir = Files.createTempDirectory(new File("target").toPath(), "meter").toFile();
		flash = new File(dir, "home/.microemulator/filesystem/a:");
		inbox = new File(dir, "modem/inbox");
		outbox = new File(dir, "modem/outbox");
		flash.mkdirs();
		for (File f : new File("src/main/flash").listFiles()) {
			Files.copy(f.toPath(), new File(flash, f.getName()).toPath());
		}
	}

	public static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets a key of EHS6.ini before the start. */
	public Meter set(String key, String value) throws IOException {
		File ini = new File(flash, "EHS6.ini");
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(ini.toPath(), text.replaceFirst("(?m)^" + key + "=.*$", key + "=" + value)
				.getBytes(StandardCharsets.ISO_8859_1));
		return this;
	}

	public String ini() throws IOException {
		return new String(Files.readAllBytes(new File(flash, "EHS6.ini").toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Starts the program with the SIM's PIN and connects the MCU line. */
	public Meter start(String simPin) throws Exception {
		mcu = null;
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-Djava.awt.headless=true",
				"-Duser.home=" + new File(dir, "home").getAbsolutePath(),
				"-Dmodem.dir=" + new File(dir, "modem").getAbsolutePath(), "-Dmodem.pin=" + simPin,
				"-Dmcu.port=" + mcuPort, "-cp", System.getProperty("surefire.test.class.path",
						System.getProperty("java.class.path")),
				"org.microemu.app.Headless", "--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "--impl", "org.microemu.cldc.module.ModuleConnections",
				"--propertiesjad", "src/main/midlet/mag8000_wcm.jad", "com.siemens.sis.sde.wcm.midlet.Wcm"));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "program.log"))
				.start();
		return this;
	}

	/** Connects the MCU line once the program has opened it. */
	private void connect() throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket("127.0.0.1", mcuPort);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !process.isAlive()) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		mcu = new PrintStream(socket.getOutputStream(), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						fromProgram.add(line);
					}
				} catch (IOException e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Starts with the factory PIN and waits until the MCU gets the start frame. */
	public Meter start() throws Exception {
		start("1000");
		expect("47 FF 00", 30);
		return this;
	}

	/** Starts, and logs the module on to the network as the MCU does. */
	public Meter startLoggedOn() throws Exception {
		start();
		send("08");
		expect("88 01", 30);
		return this;
	}

	/** The MCU sends one command: "<cmd id> <payload...>" in hex, a moment after what it answers. */
	public void send(String hex) throws Exception {
		if (mcu == null) {
			connect();
		}
		Thread.sleep(100);
		mcu.println(hex);
	}

	/** Waits for the next frame to the MCU that starts with prefix; other frames are kept in seen(). */
	public String expect(String prefix, int seconds) throws Exception {
		if (mcu == null) {
			connect();
		}
		long end = System.currentTimeMillis() + seconds * 1000L;
		String line;
		while ((line = fromProgram.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			seen.add(line);
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		fail("no MCU frame " + prefix + " in " + seconds + " s, seen " + seen);
		return null;
	}

	/** The frames to the MCU so far. */
	public List<String> seen() throws Exception {
		if (mcu == null) {
			connect();
		}
		Thread.sleep(500);
		fromProgram.drainTo(seen);
		return seen;
	}

	/** An SMS reaches the module. */
	public void sms(String from, String text) throws IOException {
		File tmp = new File(inbox, ".sms" + ++smsCount);
		Files.write(tmp.toPath(), (from + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(inbox, "sms" + smsCount).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * Waits for the next outbox entry whose name ends with suffix (sms.txt, mail, at.txt) and whose text is wanted,
	 * and returns its text; a mail's files each follow a line "--- name".
	 */
	public String outbox(String suffix, Predicate<String> wanted, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			String[] names = outbox.list();
			Arrays.sort(names);
			for (String name : names) {
				String text = text(new File(outbox, name));
				if (name.endsWith(suffix) && wanted.test(text) && taken.add(name)) {
					return text;
				}
			}
			Thread.sleep(200);
		}
		fail("no " + suffix + " wanted in the outbox in " + seconds + " s: " + Arrays.toString(outbox.list()));
		return null;
	}

	public String outbox(String suffix, int seconds) throws Exception {
		return outbox(suffix, text -> true, seconds);
	}

	/** Waits for the next SMS to a number that ends with text, and returns it. */
	public String smsTo(String number, String text) throws Exception {
		return outbox("sms.txt", sms -> sms.startsWith(number + "\n") && sms.endsWith(text), 60);
	}

	private static String text(File f) throws IOException {
		if (!f.isDirectory()) {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		StringBuilder mail = new StringBuilder();
		String[] files = f.list();
		Arrays.sort(files);
		for (String file : files) {
			mail.append("--- ").append(file).append('\n')
					.append(new String(Files.readAllBytes(new File(f, file).toPath()), StandardCharsets.UTF_8));
		}
		return mail.toString();
	}

	/** Transfers a file to a:/temp as the MCU does (02, 03 for each fragment, 04). */
	public void transfer(int tid, String name, byte[] data) throws Exception {
		int count = (data.length + 99) / 100;
		String t = hex(new byte[] { (byte) tid });
		send("02 " + t + " " + hex(name.getBytes()) + " " + hex(new byte[] { (byte) (count >> 8), (byte) count }));
		expect("82 " + t + " 01", 10);
		for (int n = 0; n < count; n++) {
			byte[] part = Arrays.copyOfRange(data, n * 100, Math.min(data.length, n * 100 + 100));
			String counter = hex(new byte[] { (byte) (n >> 8), (byte) n });
			send("03 " + t + " " + counter + " " + hex(part));
			expect("83 " + t + " " + counter + " 01", 10);
		}
		send("04 " + t);
		expect("84 " + t + " 01", 10);
	}

	/** Transfers a file with the command's id as transfer id, then sends the command naming the file. */
	public void sendFile(int cmd, String name, byte[] data) throws Exception {
		transfer(cmd, name, data);
		String id = hex(new byte[] { (byte) cmd });
		send(id + " " + id + " " + hex(name.getBytes()));
	}

	/** Two 50-byte measurement history records of 2024-03-15 13:45, flow 12.5, totaliser 1 1234.567. */
	public static byte[] history() {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(100);
		for (int i = 0; i < 2; i++) {
			b.put(new byte[] { 24, 3, 15, 13, 45, 0 }).putFloat(12.5f).put((byte) 1).put((byte) 3);
			b.putInt(1234).putInt(567000000).putLong(0).putLong(0).put((byte) 0).putFloat(4.2f).putFloat(1.5f);
			b.put((byte) 80).putInt(17);
		}
		return b.array();
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public String log() throws IOException {
		return new String(Files.readAllBytes(new File(dir, "program.log").toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Waits until the program's output holds text. */
	public void awaitLog(String text, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!log().contains(text)) {
			assertTrue("no log line " + text + " in " + seconds + " s", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	public void close() {
		if (process != null) {
			try {
				process.destroyForcibly().waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}

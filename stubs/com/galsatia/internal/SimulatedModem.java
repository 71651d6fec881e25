/*
 * Stand-in for the cellular module itself (a device): a small simulated modem behind
 * ATCommandHelper. It keeps a SIM with a PIN, the radio, the clock, SMS storage on the SIM and the
 * internet service profiles, and answers the AT commands from that state.
 * Its radio side is a folder (system property modem.dir, default target/modem):
 * - inbox/<name>: an incoming SMS, first line the sender's number, the rest the text;
 * - inbox/<name>.at: AT lines typed at the module's own AT port;
 * - outbox/NNNN-sms.txt: an SMS sent (number, then text); outbox/NNNN-mail/: a mail handed to the
 *   SMTP service (mail.txt and a copy of each attached file); outbox/NNNN-at.txt: AT port replies.
 * The SIM's PIN is the system property modem.pin (default 1000; empty: no PIN lock).
 */
package com.galsatia.internal;

import com.galsatia.io.ATStringConverter;
import com.galsatia.internal.ATCommandHelper.Instance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * One set of static state serves every open handle and the AT-port files, so a PIN entered, a
 * profile set or a clock change on one handle holds for all of them. start runs once, as the first
 * instance opens, and numbers new outbox entries on from the highest four-digit prefix already
 * there. The inbox thread polls every 250 ms under ATCommandHelper.LOCK, the monitor that command
 * handling also runs under, so files are never taken in the middle of a command. execute picks a
 * reply by the first matching prefix of the upper-cased line, so a longer prefix must stay ahead
 * of a shorter one it starts with, as AT+CLCK="SC",2 does; arguments are the text after '=', split
 * at every comma and unquoted. An incoming SMS is stored only while the radio is on, a slot is
 * free and a handle is open, and its +CMTI goes to the handle opened first; otherwise the file
 * stays for a later poll.
 */
class SimulatedModem {
	private static final String OK = "\r\nOK\r\n";
	private static final int SIM_SLOTS = 30;
	private static final String NETWORK = "00101";

	private static File inbox;
	private static File outbox;
	private static int outSeq;

	private static String pin;
	private static boolean pinLock;
	private static boolean pinEntered = false;
	private static boolean radioOn = true;
	private static String manualPlmn = null;
	private static long clockOffset = 0;
	private static String smsc = "+10000000000";
	private static int messageReference = 0;
	/** SIM storage: index i+1 holds {status, number, time stamp, text}. */
	private static final String[][] sms = new String[SIM_SLOTS][];
	/** Internet connection ("sics<n>.<key>") and service ("siss<n>.<key>") profile settings. */
	private static final Hashtable<String, String> profiles = new Hashtable<String, String>();
	private static String pdpApn = null;
	private static boolean attached = false;

	/** Sets the modem up once, on the first instance opened. */
	static synchronized void start() {
		if (inbox != null) {
			return;
		}
		File dir = new File(System.getProperty("modem.dir", "target/modem"));
		inbox = new File(dir, "inbox");
		outbox = new File(dir, "outbox");
		inbox.mkdirs();
		outbox.mkdirs();
		for (String name : outbox.list()) {
			try {
				outSeq = Math.max(outSeq, Integer.parseInt(name.substring(0, 4)));
			} catch (RuntimeException e) {
			}
		}
		pin = System.getProperty("modem.pin", "1000");
		pinLock = pin.length() > 0;
		Thread radio = new Thread("simulated modem inbox") {
			public void run() {
				while (true) {
					try {
						Thread.sleep(250);
						synchronized (ATCommandHelper.LOCK) {
							readInbox();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		radio.setDaemon(true);
		radio.start();
	}

	/** Takes what the radio side dropped into inbox/. */
	private static void readInbox() throws IOException {
		String[] names = inbox.list();
		Arrays.sort(names);
		for (String name : names) {
			File file = new File(inbox, name);
			if (name.startsWith(".") || !file.isFile()) {
				continue;
			}
			String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (name.endsWith(".at")) {
				Instance port = new Instance();
				for (String line : content.split("\n")) {
					port.input.append(line.trim()).append('\r');
				}
				port.process();
				write("at.txt", port.response.toString());
			} else {
				int slot = freeSlot();
				if (!radioOn || slot < 0 || ATCommandHelper.OPEN.isEmpty()) {
					continue;
				}
				int nl = content.indexOf('\n');
				String text = content.substring(nl + 1);
				if (text.endsWith("\n")) {
					text = text.substring(0, text.length() - 1);
				}
				sms[slot] = new String[] { "REC UNREAD", content.substring(0, nl).trim(), clock() + "+00", text };
				ATCommandHelper.OPEN.getFirst().urc("+CMTI: \"SM\"," + (slot + 1));
			}
			file.delete();
		}
	}

	/** Runs one AT command line and returns the whole reply. */
	static String execute(Instance inst, String line) {
		String u = line.toUpperCase();
		int eq = line.indexOf('=');
		String[] args = eq < 0 ? new String[0] : line.substring(eq + 1).split(",", -1);
		for (int i = 0; i < args.length; i++) {
			args[i] = unquote(args[i]);
		}
		if (u.startsWith("AT+CPIN?")) {
			return ok("+CPIN: " + (pinLock && !pinEntered ? "SIM PIN" : "READY"));
		} else if (u.startsWith("AT+CPIN=")) {
			if (!pinLock || pinEntered) {
				return error("operation not allowed");
			}
			pinEntered = args[0].equals(pin);
			return pinEntered ? OK : error("incorrect password");
		} else if (u.startsWith("AT+CCID")) {
			return ok("+CCID: 89000000000000000001");
		} else if (u.startsWith("AT+CLCK=\"SC\",2")) {
			return ok("+CLCK: " + (pinLock ? 1 : 0));
		} else if (u.startsWith("AT+CLCK=\"SC\",")) {
			if (args.length < 3 || !args[2].equals(pin)) {
				return error("incorrect password");
			}
			pinLock = args[1].equals("1");
			return OK;
		} else if (u.startsWith("AT+CPWD=\"SC\",")) {
			if (!pinLock) {
				return error("operation not allowed");
			}
			if (args.length < 3 || !args[1].equals(pin)) {
				return error("incorrect password");
			}
			pin = args[2];
			return OK;
		} else if (u.startsWith("AT+CFUN=")) {
			radioOn = args[0].equals("1");
			if (radioOn) {
				for (Instance other : ATCommandHelper.OPEN) {
					other.pendingUrcs.add("\r\n^SYSSTART\r\n");
					if (other != inst) {
						other.flushUrcs();
					}
				}
			} else {
				attached = false;
			}
			return OK;
		} else if (u.startsWith("AT+CREG?") || u.startsWith("AT+CGREG?")) {
			return ok(u.substring(2, u.indexOf('?')) + ": 0," + (radioOn ? 1 : 0));
		} else if (u.startsWith("AT+COPS?")) {
			String oper = radioOn ? ",2,\"" + (manualPlmn == null ? NETWORK : manualPlmn) + "\",7" : "";
			return ok("+COPS: " + (manualPlmn == null ? 0 : 1) + oper);
		} else if (u.startsWith("AT+COPS=?")) {
			return ok("+COPS: (2,\"SIMNET\",\"SIMNET\",\"" + NETWORK + "\"),(1,\"OTHER\",\"OTHER\",\"00102\"),,(0-4),(0-2)");
		} else if (u.startsWith("AT+COPS=")) {
			manualPlmn = args[0].equals("0") ? null : args[2];
			return OK;
		} else if (u.startsWith("AT^SMONI")) {
			return ok(radioOn ? "^SMONI: 3G,10564,296,-7.5,-79,001,01,0A1B,1234ABC,5,28,NOCONN" : "^SMONI: 3G,SEARCH");
		} else if (u.startsWith("AT+CSQ")) {
			return ok("+CSQ: " + (radioOn ? 20 : 99) + ",99");
		} else if (u.startsWith("AT+CCLK?")) {
			return ok("+CCLK: \"" + clock() + "\"");
		} else if (u.startsWith("AT+CCLK=")) {
			try {
				clockOffset = format().parse(line.substring(eq + 1).replace("\"", "")).getTime()
						- System.currentTimeMillis();
				return OK;
			} catch (ParseException e) {
				return error("invalid characters in text string");
			}
		} else if (u.startsWith("AT+CPMS?")) {
			String used = "\"SM\"," + usedSlots() + "," + SIM_SLOTS;
			return ok("+CPMS: " + used + "," + used + "," + used);
		} else if (u.startsWith("AT+CPMS=")) {
			String used = usedSlots() + "," + SIM_SLOTS;
			return ok("+CPMS: " + used + "," + used + "," + used);
		} else if (u.startsWith("AT+CSCA?")) {
			return ok("+CSCA: \"" + smsc + "\",145");
		} else if (u.startsWith("AT+CSCA=")) {
			smsc = args[0];
			return OK;
		} else if (u.startsWith("AT^SMGR=") || u.startsWith("AT+CMGR=")) {
			String[] m = slot(args[0]);
			if (m == null) {
				return OK;
			}
			String reply = ok(u.substring(2, 7) + ": \"" + m[0] + "\",\"" + m[1] + "\",,\"" + m[2] + "\"\r\n"
					+ moduleText(m[3]));
			if (u.startsWith("AT+CMGR") && m[0].equals("REC UNREAD")) {
				m[0] = "REC READ";
			}
			return reply;
		} else if (u.startsWith("AT+CMGD=")) {
			if (slot(args[0]) != null) {
				sms[Integer.parseInt(args[0]) - 1] = null;
			}
			return OK;
		} else if (u.startsWith("AT+CMGS=")) {
			inst.promptFor = line;
			return "\r\n> ";
		} else if ((u.startsWith("AT^SICS=") || u.startsWith("AT^SISS=")) && args.length > 2) {
			String rest = line.substring(eq + 1);
			int value = rest.indexOf(',', rest.indexOf(',') + 1) + 1;
			profiles.put(u.substring(3, 7).toLowerCase() + args[0] + "." + args[1], unquote(rest.substring(value)));
			return OK;
		} else if (u.startsWith("AT^SISO=")) {
			return openService(inst, args[0]);
		} else if (u.startsWith("AT^SJNET?")) {
			return ok("^SJNET: " + profile("sjnet", "\"gprs\",\"\",\"\",\"\""));
		} else if (u.startsWith("AT^SJNET=")) {
			profiles.put("sjnet", line.substring(eq + 1));
			return OK;
		} else if (u.startsWith("AT+CGDCONT?")) {
			return ok(pdpApn == null ? "" : "+CGDCONT: 1,\"IP\",\"" + pdpApn + "\"");
		} else if (u.startsWith("AT+CGDCONT=")) {
			pdpApn = args[2];
			return OK;
		} else if (u.startsWith("AT+CGATT=")) {
			if (radioOn || args[0].equals("0")) {
				attached = args[0].equals("1");
				return OK;
			}
			return error("no network service");
		} else if (u.startsWith("AT+CGATT?")) {
			return ok("+CGATT: " + (attached ? 1 : 0));
		} else if (u.startsWith("AT+CEER")) {
			return ok("+CEER: \"No report available\"");
		} else if (u.startsWith("AT^SMSO")) {
			// A real module switches itself off after AT^SMSO; here only the radio goes off, so
			// later commands are still answered and AT+CFUN=1 brings the radio back.
			radioOn = false;
			return ok("^SMSO: MS OFF");
		} else if (u.startsWith("ATI")) {
			return ok("SIMULATED MODEM\r\nREVISION 01.000");
		}
		// Any command not matched above is answered OK here, where a V.250 modem answers an
		// unknown command with ERROR.
		return OK;
	}

	/** Takes the text of an SMS typed after the "> " prompt of AT+CMGS. */
	static String submit(Instance inst, String command, String text) {
		if (!radioOn) {
			return "\r\n+CMS ERROR: no network service\r\n";
		}
		String javaText;
		try {
			javaText = ATStringConverter.GSM2Java(text);
		} catch (RuntimeException e) {
			javaText = text;
		}
		write("sms.txt", unquote(command.substring(command.indexOf('=') + 1)) + "\n" + javaText);
		messageReference = (messageReference + 1) % 256;
		return ok("+CMGS: " + messageReference);
	}

	/** AT^SISO on an SMTP profile: hands the mail over, written to outbox/. */
	private static String openService(Instance inst, String n) {
		if (!"SMTP".equalsIgnoreCase(profile("siss" + n + ".srvType", ""))) {
			return error("operation not allowed");
		}
		if (!radioOn) {
			return error("network not allowed");
		}
		File mail = new File(outbox, String.format("%04d-mail", ++outSeq));
		mail.mkdirs();
		StringBuffer text = new StringBuffer();
		String[] keys = { "address", "smFrom", "smRcpt", "smSubj", "smMsg" };
		for (String key : keys) {
			text.append(key).append('=').append(profile("siss" + n + "." + key, "")).append('\n');
		}
		String files = "files".equals(profile("siss" + n + ".cmd", "")) ? profile("siss" + n + ".files", "") : "";
		text.append("files=").append(files).append('\n');
		try {
			writeFile(new File(mail, "mail.txt"), text.toString());
			String path = profile("siss" + n + ".path", "file:///a:/");
			File folder = new File(System.getProperty("user.home"),
					".microemulator/filesystem/" + path.substring("file:///".length()));
			// the command line lost its spaces on the way (ATCommand), so a name matches without them
			for (String name : files.split(",")) {
				for (File file : folder.listFiles()) {
					if (name.length() > 0 && file.isFile() && file.getName().replace(" ", "").equals(name)) {
						Files.copy(file.toPath(), new File(mail, file.getName()).toPath());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			inst.pendingUrcs.add("\r\n^SIS: " + n + ",0,50,\"" + e.getMessage() + "\"\r\n");
			return OK;
		}
		inst.pendingUrcs.add("\r\n^SISW: " + n + ",2\r\n");
		return OK;
	}

	private static String profile(String key, String none) {
		String value = profiles.get(key);
		return value == null ? none : value;
	}

	/** The text as the module writes it with the TE charset GSM: \xx for what it cannot send raw. */
	private static String moduleText(String text) {
		String gsm;
		try {
			gsm = ATStringConverter.Java2GSM(text);
		} catch (RuntimeException e) {
			gsm = text;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < gsm.length(); i++) {
			char c = gsm.charAt(i);
			if ((c < 0x20 && c != '\n') || c == '"') {
				sb.append('\\').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String[] slot(String index) {
		try {
			return sms[Integer.parseInt(index) - 1];
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int freeSlot() {
		for (int i = 0; i < SIM_SLOTS; i++) {
			if (sms[i] == null) {
				return i;
			}
		}
		return -1;
	}

	private static int usedSlots() {
		int used = 0;
		for (String[] m : sms) {
			used += m == null ? 0 : 1;
		}
		return used;
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yy/MM/dd,HH:mm:ss");
	}

	private static String clock() {
		return format().format(new Date(System.currentTimeMillis() + clockOffset));
	}

	private static String unquote(String s) {
		s = s.trim();
		return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	private static String ok(String body) {
		return "\r\n" + body + "\r\n" + OK;
	}

	private static String error(String text) {
		return "\r\n+CME ERROR: " + text + "\r\n";
	}

	private static void write(String kind, String content) {
		try {
			writeFile(new File(outbox, String.format("%04d-%s", ++outSeq, kind)), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void writeFile(File file, String content) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}
}

/*
 * Stand-in for the module's serial line to the meter's MCU (a device), opened by MicroEmulator for
 * comm: URLs. It listens on 127.0.0.1 at the port of the system property mcu.port (default 5555).
 * A client plays the MCU with one line of hex bytes per command, "<cmd id> <payload...>"; the line
 * reaches the program framed as the MCU frames it (CC CC len pid cmd payload checksum, a 00 after
 * each CC CC or DD DD pair). Every frame the program sends is ACKed (DD DD pid 0F) and handed to
 * the client as one hex line "<cmd id> <payload...>"; lines for a client not yet there wait for it.
 */
package org.microemu.cldc.comm;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import javax.microedition.io.CommConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, CommConnection {
	private static final int DELIMITER = 0xCC;
	private static final int ACK = 0xDD;

	/** Bytes on their way to the program. */
	private final LinkedList<Integer> toProgram = new LinkedList<Integer>();
	/** Lines for the client, kept while none is connected. */
	private final LinkedList<String> toClient = new LinkedList<String>();
	private PrintStream client;
	private int mcuPid = 0;
	/** The frame the program is sending, unstuffed. */
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private int last = -1;
	private boolean skipZero = false;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		final ServerSocket server = new ServerSocket(Integer.getInteger("mcu.port", 5555).intValue(), 1,
				InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("MCU line") {
			public void run() {
				while (true) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	/** Takes one MCU client's command lines until it hangs up. */
	private void serve(Socket socket) throws IOException {
		synchronized (toClient) {
			client = new PrintStream(socket.getOutputStream(), true);
			while (!toClient.isEmpty()) {
				client.println(toClient.removeFirst());
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] hex = line.trim().split("\\s+");
			if (hex[0].length() == 0) {
				continue;
			}
			int[] bytes = new int[hex.length + 5];
			bytes[0] = DELIMITER;
			bytes[1] = DELIMITER;
			bytes[2] = hex.length;
			bytes[3] = mcuPid++ & 0xFF;
			int checksum = 0;
			for (int i = 0; i < bytes.length - 1; i++) {
				if (i >= 4) {
					bytes[i] = Integer.parseInt(hex[i - 4], 16);
				}
				checksum += bytes[i];
			}
			bytes[bytes.length - 1] = checksum & 0xFF;
			synchronized (toProgram) {
				toProgram.add(Integer.valueOf(DELIMITER));
				toProgram.add(Integer.valueOf(DELIMITER));
				int pair = -1;
				for (int i = 2; i < bytes.length; i++) {
					toProgram.add(Integer.valueOf(bytes[i]));
					if ((bytes[i] == DELIMITER || bytes[i] == ACK) && pair == bytes[i]) {
						toProgram.add(Integer.valueOf(0));
						pair = -1;
					} else {
						pair = bytes[i];
					}
				}
				toProgram.notifyAll();
			}
		}
		socket.close();
	}

	/** Takes one byte the program sends to the MCU. */
	private synchronized void fromProgram(int b) {
		if (frame.size() < 2) {
			if (frame.size() == 1 && frame.toByteArray()[0] != (byte) b) {
				frame.reset();
			}
			if (b == DELIMITER || b == ACK) {
				frame.write(b);
			}
			last = -1;
			return;
		}
		byte[] f = frame.toByteArray();
		if ((f[0] & 0xFF) == ACK) {
			frame.write(b);
			if (frame.size() == 4) {
				frame.reset();
			}
			return;
		}
		if (skipZero) {
			skipZero = false;
			if (b == 0) {
				return;
			}
		}
		skipZero = (b == DELIMITER || b == ACK) && b == last;
		last = skipZero ? -1 : b;
		frame.write(b);
		f = frame.toByteArray();
		if (f.length == (f[2] & 0xFF) + 5) {
			frame.reset();
			synchronized (toProgram) {
				toProgram.add(Integer.valueOf(ACK));
				toProgram.add(Integer.valueOf(ACK));
				toProgram.add(Integer.valueOf(f[3] & 0xFF));
				toProgram.add(Integer.valueOf(0x0F));
				toProgram.notifyAll();
			}
			StringBuffer line = new StringBuffer();
			for (int i = 4; i < f.length - 1; i++) {
				line.append(i > 4 ? " " : "").append(Integer.toHexString(0x100 | (f[i] & 0xFF)).substring(1).toUpperCase());
			}
			synchronized (toClient) {
				if (client == null || client.checkError()) {
					toClient.add(line.toString());
				} else {
					client.println(line);
				}
			}
		}
	}

	public InputStream openInputStream() {
		return new InputStream() {
			public int read() {
				synchronized (toProgram) {
					while (toProgram.isEmpty()) {
						try {
							toProgram.wait();
						} catch (InterruptedException e) {
						}
					}
					return toProgram.removeFirst().intValue();
				}
			}
		};
	}

	public OutputStream openOutputStream() {
		return new OutputStream() {
			public void write(int b) {
				fromProgram(b & 0xFF);
			}
		};
	}

	public DataInputStream openDataInputStream() {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() {
		return new DataOutputStream(openOutputStream());
	}

	public int getBaudRate() {
		return 115200;
	}

	public int setBaudRate(int baudrate) {
		return 115200;
	}

	public void close() {
	}
}

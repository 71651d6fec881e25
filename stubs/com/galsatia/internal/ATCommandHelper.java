/*
 * Stand-in for the module's native AT interpreter (a device): the native side that
 * com.galsatia.io.ATCommand drives. Each open handle is one interpreter instance with its own
 * event queue; the commands themselves are answered by SimulatedModem.
 * Events: 1 a complete reply is staged, 4 wake-up, 7 then 6 one URC staged and complete.
 */
package com.galsatia.internal;

import java.io.IOException;
import java.util.LinkedList;

/**
 * All state is guarded by the static monitor LOCK, which the simulated modem's inbox thread also
 * holds, and every event added wakes all waiters on it. Handles index an eight-entry table:
 * opening takes the lowest free index, or gives -5 when none is free. Sent bytes are parsed at
 * once, so any reply is staged before the send returns. nativeWaitCom blocks until an event
 * arrives and, on 7, moves the next URC into the buffer that nativeReadUrc drains; reads remove
 * what they copy, one byte per char.
 */
public class ATCommandHelper {
	static final Object LOCK = new Object();
	private static final Instance[] INSTANCES = new Instance[8];
	/** The open instances, the first opened first. */
	static final LinkedList<Instance> OPEN = new LinkedList<Instance>();

	/** One interpreter instance. */
	static class Instance {
		final LinkedList<Integer> events = new LinkedList<Integer>();
		final LinkedList<String> urcs = new LinkedList<String>();
		final LinkedList<String> pendingUrcs = new LinkedList<String>();
		final StringBuffer input = new StringBuffer();
		final StringBuffer response = new StringBuffer();
		final StringBuffer urc = new StringBuffer();
		/** The command that asked for input with the "> " prompt, null outside a prompt. */
		String promptFor = null;
		/** Runs every complete line of input and stages the replies. */
		void process() {
			while (true) {
				if (promptFor != null) {
					int end = indexOfAny(input, (char) 0x1A, (char) 0x1B);
					if (end < 0) {
						return;
					}
					String text = input.substring(0, end);
					boolean submit = input.charAt(end) == 0x1A;
					input.delete(0, end + 1);
					String cmd = promptFor;
					promptFor = null;
					stage(submit ? SimulatedModem.submit(this, cmd, text) : "\r\nOK\r\n");
				} else if (input.indexOf("\u001b") >= 0) {
					input.setLength(0);
					stage("\r\nABORTED\r\n");
				} else {
					int end = input.indexOf("\r");
					if (end < 0) {
						return;
					}
					String line = input.substring(0, end).trim();
					input.delete(0, end + 1);
					if (line.length() > 0) {
						stage(SimulatedModem.execute(this, line));
					}
				}
			}
		}

		void stage(String reply) {
			response.append(reply);
			events.add(Integer.valueOf(1));
			flushUrcs();
		}

		/** Queues a URC; it is raised at once unless a "> " prompt is pending. */
		void urc(String text) {
			pendingUrcs.add("\r\n" + text + "\r\n");
			flushUrcs();
		}

		void flushUrcs() {
			while (promptFor == null && !pendingUrcs.isEmpty()) {
				urcs.add(pendingUrcs.removeFirst());
				events.add(Integer.valueOf(7));
				events.add(Integer.valueOf(6));
			}
			LOCK.notifyAll();
		}
	}

	private static int indexOfAny(StringBuffer sb, char a, char b) {
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == a || sb.charAt(i) == b) {
				return i;
			}
		}
		return -1;
	}

	static Instance instance(int port) {
		if (port < 0 || port >= INSTANCES.length || INSTANCES[port] == null) {
			return null;
		}
		return INSTANCES[port];
	}

	private static Instance open(int port) throws IOException {
		Instance inst = instance(port);
		if (inst == null) {
			throw new IOException("AT instance " + port + " is not open");
		}
		return inst;
	}

	private static int copy(StringBuffer from, byte[] b, int off, int len) {
		int n = Math.min(len, from.length());
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) from.charAt(i);
		}
		from.delete(0, n);
		return n;
	}

	public static int nativeOpenATCommand(boolean nonBlocking) {
		SimulatedModem.start();
		synchronized (LOCK) {
			for (int i = 0; i < INSTANCES.length; i++) {
				if (INSTANCES[i] == null) {
					INSTANCES[i] = new Instance();
					OPEN.add(INSTANCES[i]);
					return i;
				}
			}
			return -5;
		}
	}

	public static int nativeWaitCom(int port) throws IOException {
		synchronized (LOCK) {
			Instance inst = open(port);
			while (inst.events.isEmpty()) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
				}
			}
			int event = inst.events.removeFirst().intValue();
			if (event == 7) {
				inst.urc.append(inst.urcs.removeFirst());
			}
			return event;
		}
	}

	public static int nativeReadV24(int port) {
		return 0;
	}

	public static int nativeReadOpt(int port) {
		return 0;
	}

	public static int nativeReadUrc(int port, byte[] b, int off, int len) throws IOException {
		synchronized (LOCK) {
			return copy(open(port).urc, b, off, len);
		}
	}

	public static int nativeReadBytes(int port, byte[] b, int off, int len) throws IOException {
		synchronized (LOCK) {
			return copy(open(port).response, b, off, len);
		}
	}

	public static void nativeSendBytes(int port, byte[] b, int off, int len) throws IOException {
		synchronized (LOCK) {
			Instance inst = open(port);
			for (int i = 0; i < len; i++) {
				inst.input.append((char) (b[off + i] & 0xFF));
			}
			inst.process();
		}
	}

	public static void nativeBreakData(int port) throws IOException {
		synchronized (LOCK) {
			open(port).stage("\r\nOK\r\n");
		}
	}

	public static void nativeNotifyCom(int port) {
		synchronized (LOCK) {
			Instance inst = instance(port);
			if (inst != null) {
				inst.events.add(Integer.valueOf(4));
				LOCK.notifyAll();
			}
		}
	}

	public static void nativeCloseATCommand(int port) {
		synchronized (LOCK) {
			if (instance(port) != null) {
				OPEN.remove(INSTANCES[port]);
				INSTANCES[port] = null;
			}
		}
	}

	public static int nativeAvailableBytes(int port) {
		return 0;
	}

	public static void nativeSetDtrHW(int port, boolean state) {
	}

	public static boolean nativeGetCSDSupport(int port) {
		return false;
	}
}

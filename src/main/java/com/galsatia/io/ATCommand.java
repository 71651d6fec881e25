/*
 * Wraps one native AT interpreter instance: commands go out through ATCommandHelper, and a single
 * high-priority event thread reads everything that comes back. The event thread feeds raw bytes
 * into the Parser until a final-result pattern matches. It then either wakes the blocked
 * synchronous send through the m_Sync monitor or hands the text to a response listener. A CONNECT
 * result switches the instance into transparent data mode, where the inner InputStream and
 * OutputStream carry raw bytes until breakConnection or a dropped CSD state ends it. URCs and
 * line-signal changes are fanned out to registered listeners on threads that run strictly in
 * creation order. m_State is the shared state machine, and all code touching it holds m_Sync.
 */
package com.galsatia.io;

import com.galsatia.internal.ATCommandHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import me.regexp.RE;

/**
 * The <tt>ATCommand</tt> class provides access to an instance of the in-built
 * AT interpreter.
 * <p>
 * An instance of the <tt>ATCommand</tt> class sets up an instance of the
 * in-built AT interpreter, which is closed again by <tt>release</tt>. <br>
 * </p>
 * <p>
 * Applications might use the <tt>ATCommand</tt> for any AT commands including
 * URCs. Changes of the serial interface signals are reported to registered
 * <tt>ATCommandListener</tt> instances.
 * </p>
 * 
 */
public class ATCommand {
	// member variables
	private int m_iPort = -2;
	/**
	 * Last complete response matched by the parser. The event thread writes it, and send(String)
	 * and breakConnection read it after being woken through m_Sync. HandleData sets it to null
	 * before every read.
	 */
	private String m_strResponse = null;
	/**
	 * One-shot listener for an asynchronous send. ReadResponse clears it after delivering a
	 * matched response, so each asynchronous send must pass its listener again.
	 */
	private ATCommandResponseListener m_ResponseListener = null;

	// ATState define
	private int m_State = 0;
	/**
	 * Needed because cancelCommand waits with swait, which releases m_Sync. Without this flag a
	 * second caller could enter cancelCommand meanwhile and interleave its own abort loop.
	 */
	private boolean m_is_canceling = false;

	// V24State define
	private int m_V24State = 0;

	// glue class
	private final ComEventThread m_EventThread = new ComEventThread();
	private final Listeners m_Listeners = new Listeners();
	/**
	 * Accumulates raw text from native reads. It is only touched while m_Sync is held, either by
	 * the event thread or by an API method.
	 */
	private final Parser m_Parser = new Parser();

	// member data streams
	private final OutputStreamDataConnection m_DataOut = new OutputStreamDataConnection();
	/**
	 * Both data streams are created once and reject reads and writes unless m_State is DATA.
	 */
	private final InputStreamDataConnection m_DataIn = new InputStreamDataConnection();

	// regulate listener
	private int m_iRegisteredListeners = 0;
	/**
	 * Number of ordered listener threads that have finished. Together with m_iRegisteredListeners,
	 * the next slot to hand out, it makes callbacks run one at a time in creation order. Both
	 * counters are guarded by m_oSyncListeners.
	 */
	private int m_iExecutedListeners = 0;
	private final Object m_oSyncListeners = new Object();

	// constant
	private static final int BUFFER_SIZE = 1024;
	/**
	 * send rejects a command longer than 1024 characters before splitting it. The parser's buffer
	 * also starts with this capacity.
	 */
	private static final int MAX_CMD_LEN = BUFFER_SIZE;
	/**
	 * When an asynchronous listener is set, a partial response longer than this is handed to it as
	 * a chunk, and buffering continues afterwards.
	 */
	private static final int ASYNC_MAX_RSP_LEN = BUFFER_SIZE;

	// maximum resp string size reaches 60KB (user defined), 1024KB(system defined max)
	private static final int DEFAULT_RSP_LEN = 60 * BUFFER_SIZE;
	/**
	 * Bounds for m_current_resp_memory: 61440 characters by default and 1048576 at most.
	 */
	private static final int MAXIMUM_RSP_LEN = 1024 * BUFFER_SIZE;

	// ESC sequence for aborting AT command
	private static final byte[] ABORT_COMMAND = new byte[] { 0x0D, 0x0D, 0x1B };

	// charset
	private static final String ENCODING = "US-ASCII";

	/**
	 * Synchronized object for timed wait
	 * 
	 */
	private class Sync {
		/**
		 * Waits without timeout.
		 * 
		 * @throws InterruptedException
		 *             Interruption to thread in wait state.
		 */
		public synchronized void swait() throws InterruptedException {
			// wait releases the m_Sync monitor even when the caller already holds it through
			// synchronized (m_Sync). This is what lets the event thread enter its handler and call
			// snotifyAll while the caller sleeps.
			wait();
		}

		/**
		 * Waits forever or until timeout occurs.
		 * 
		 * @param timeout
		 *            Timeout in millisecond, 0 for forever
		 * @throws InterruptedException
		 *             Interruption to thread in wait state.
		 */
		public synchronized void swait(long timeout) throws InterruptedException {
			// Used by cancelCommand to poll every 150 ms for the aborted command's final result.
			wait(timeout);
		}

		/**
		 * Ends the wait.
		 */
		public synchronized void snotifyAll() {
			// Wakes every waiter at once: send, breakConnection, blocked stream reads and release
			// all share this monitor, so each must recheck m_State after waking.
			notifyAll();
		}
	}

	// Monitor for state changes of this instance
	private Sync m_Sync = new Sync();

	/**
	 * AT commands referring to a physical serial interface, which are not
	 * allowed to be sent.
	 * 
	 */
	private String[] strPointlessPhysicalSerialATs = { "AT\\Q", "AT+IPR", "AT+ICF" };

	/**
	 * Class for representing the possible states of the AT command.
	 * 
	 */
	private class ATState {
		/**
		 * Marks idle state.
		 */
		public static final int IDLE = 0;

		/**
		 * Marks command response state.
		 */
		public static final int RESPONSE = 1;

		/**
		 * Marks URC state.
		 */
		public static final int URC = 2;

		/**
		 * Marks data state.
		 */
		public static final int DATA = 3;

		/**
		 * Marks break state.
		 */
		public static final int BREAK = 4;

		/**
		 * Marks close/release state.
		 */
		public static final int CLOSING = 5;
	}

	/**
	 * Class for representing the possible signals on the serial interface.
	 * 
	 */
	private class V24State {
		/**
		 * Marks CTS signal.
		 */
		public static final int CTS = 0x01;

		/**
		 * Marks DSR signal.
		 */
		public static final int DSR = 0x10;

		/**
		 * Marks DCD signal.
		 */
		public static final int DCD = 0x40;

		/**
		 * Marks RI signal.
		 */
		public static final int RI = 0x80;

		/**
		 * Marks V24State bit mask.
		 */
		public static final int V24MASK = 0xFF;

		/**
		 * Marks BREAK related opt state.
		 */
		public static final int BREAK = 0x0200;

		/**
		 * Marks CSD related opt state.
		 */
		public static final int CSD = 0x4000;

		/**
		 * Marks opt state bit mask.
		 */
		public static final int OPTMASK = 0xFF00;
	}

	/**
	 * Abstract class for threads to be executed in creation order.
	 * 
	 */
	private abstract class OrderedThread extends Thread {
		/**
		 * The slot is fixed when the thread object is built, so the run order follows the order in
		 * which events created threads, not the order the scheduler starts them.
		 */
		private int m_iExecuteSlot;

		public OrderedThread() {
			synchronized (m_oSyncListeners) {
				m_iExecuteSlot = m_iRegisteredListeners++;
			}
		}

		/**
		 * Implements code to run.
		 */
		public abstract void OrderedRun();

		/** Overrides run() to run in sync mode. */
		public void run() {
			synchronized (m_oSyncListeners) {
				try {
					// A thread whose turn has not come blocks here. With slots 0, 1 and 2, thread
					// 2 started first waits until threads 0 and 1 have each incremented
					// m_iExecutedListeners.
					while (m_iExecutedListeners != m_iExecuteSlot)
						m_oSyncListeners.wait();
				} catch (InterruptedException e) {
				}
			}

			// Runs outside the lock, so a slow listener delays only later slots and never blocks
			// the event thread when it allocates new slots.
			try {
				OrderedRun();
			} finally {
				// Counted even when the listener throws, so later slots still run.
				synchronized (m_oSyncListeners) {
					m_iExecutedListeners++;
					// Every waiter is woken, but only the thread whose slot equals the new count
					// leaves its loop.
					m_oSyncListeners.notifyAll();
				}
			}
		}
	}

	/**
	 * Class for listeners of the signals on the serial interface.
	 * 
	 */
	private class ListenerThread extends OrderedThread {
		/**
		 * Exactly one of the two listener fields is set, depending on which constructor was used.
		 * OrderedRun checks the response listener first.
		 */
		private ATCommandListener m_EventListener = null;
		private ATCommandResponseListener m_ResponseListener = null;
		private int m_iEventType;
		private boolean m_fState;
		private String m_strUrcRsp;

		/**
		 * Marks RING signal type.
		 */
		public static final int RING = 0;

		/**
		 * Marks DSR signal type.
		 */
		public static final int DSR = 1;

		/**
		 * Marks DCD signal type.
		 */
		public static final int DCD = 2;

		/**
		 * Marks CONN signal type.
		 */
		public static final int CONN = 3;

		/**
		 * Marks URC signal type.
		 */
		public static final int URC = 4;

		/**
		 * Constructs a new <tt>ListenerThread</tt> with specified parameters.
		 * 
		 * @param listener
		 *            Listener for command responses.
		 * @param strResponse
		 *            Command response.
		 */
		public ListenerThread(ATCommandResponseListener listener, String strResponse) {
			m_ResponseListener = listener;
			m_strUrcRsp = strResponse;
		}

		/**
		 * Constructs a new <tt>ListenerThread</tt> with specified parameters.
		 * 
		 * @param listener
		 *            Listener for URCs and changes of the hardware signals.
		 * @param iEventType
		 *            Type of the event.
		 * @param fState
		 *            Logical flag to indicate state value.
		 * @param strUrcRsp
		 *            URC string.
		 */
		public ListenerThread(ATCommandListener listener, int iEventType, boolean fState, String strUrcRsp) {
			m_EventListener = listener;
			m_iEventType = iEventType;
			m_fState = fState;
			m_strUrcRsp = strUrcRsp;
		}

		/**
		 * Run method for this ordered thread.
		 */
		public void OrderedRun() {
			if (m_ResponseListener != null) {
				m_ResponseListener.ATResponse(m_strUrcRsp);
			} else if (m_EventListener != null) {
				// Each event type maps to one callback. The other event types carry the state
				// flag, while URC carries only the text.
				switch (m_iEventType) {
				case RING:
					m_EventListener.RINGChanged(m_fState);
					break;
				case DSR:
					m_EventListener.DSRChanged(m_fState);
					break;
				case DCD:
					m_EventListener.DCDChanged(m_fState);
					break;
				case CONN:
					m_EventListener.CONNChanged(m_fState);
					break;
				case URC:
					// A URC event with an empty text, such as a URC-done event arriving when the
					// parser buffer is empty, calls no listener.
					if (m_strUrcRsp != null && m_strUrcRsp.length() > 0)
						m_EventListener.ATEvent(m_strUrcRsp);
					break;
				default:
					break;
				}
			}
		}
	}

	private boolean m_is_internal_canceling = false;

	// limit of the buffered response before the command is aborted
	private long m_current_resp_memory = DEFAULT_RSP_LEN;

	/**
	 * Class for glue listeners.
	 * 
	 */
	private class Listeners {
		/**
		 * Keyed by the listener itself, so adding the same listener twice keeps one entry.
		 * Hashtable also rejects null, so adding a null listener throws NullPointerException.
		 */
		private Hashtable<ATCommandListener, ATCommandListener> m_listenerTable = new Hashtable<ATCommandListener, ATCommandListener>(
				10);

		/** Add listeners in multi-thread environment. */
		synchronized public void addListener(ATCommandListener listener) {
			m_listenerTable.put(listener, listener);
		}

		/** Remove listeners in multi-thread environment. */
		synchronized public void removeListener(ATCommandListener listener) {
			m_listenerTable.remove(listener);
		}

		/** Clear all listeners. */
		synchronized public void clear() {
			m_listenerTable.clear();
		}

		/** Call all listeners, such as URC, RING, DSR, DCD, CONN. */
		synchronized public void callListeners(int iEventType, boolean fState, String strUrcRsp) {
			ATCommandListener listener;
			// Each listener gets its own thread per event. Callbacks for one event follow
			// Hashtable enumeration order, not the order listeners were added.
			Enumeration<ATCommandListener> values = m_listenerTable.elements();
			while (values.hasMoreElements()) {
				listener = values.nextElement();
				// The slot is taken here, on the calling thread, while m_Sync is held. That keeps
				// callbacks for successive events in event order.
				new ListenerThread(listener, iEventType, fState, strUrcRsp).start();
			}
		}
	}

	/**
	 * Class for listening serial data.
	 * 
	 */
	private class ComEventThread extends Thread {
		public ComEventThread() {
		}

		public void run() {
			setPriority(Thread.MAX_PRIORITY);
			synchronized (this) {
				// The constructor holds this thread's monitor across start() and wait(). This
				// notifyAll can therefore only run once the constructor is already waiting, so the
				// wakeup cannot be lost.
				notifyAll();
			}
			while (true) {
				try {
					// Blocks in native code until the port reports an event. release breaks this
					// wait with nativeNotifyCom.
					int iEvent = ATCommandHelper.nativeWaitCom(m_iPort);

					// Every event is handled under m_Sync, so state changes never interleave with
					// send, cancelCommand, release or stream calls.
					synchronized (m_Sync) {
						int iState = ATCommandHelper.nativeReadV24(m_iPort);

						// CLOSING is checked before dispatch, so the first event after release
						// sets it ends the loop and wakes release, which is waiting in swait.
						switch (m_State) {
						case ATState.CLOSING:
							m_Sync.snotifyAll();
							return;
						}

						// event codes reported by the native layer
						switch (iEvent) {
						case 1: // data received
							HandleData();
							break;
						case 2: // line signals changed
							V24Changed(iState);
							break;
						case 3: // opt state changed
							OptChanged(ATCommandHelper.nativeReadOpt(m_iPort));
							break;
						case 4: // wake up, e.g. on release
							switch (m_State) {
							case ATState.CLOSING:
								m_Sync.snotifyAll();
								return;
							}
							break;
						case 5: // command done
							ReadResponse();
							m_State = ATState.URC;
							break;
						case 6: // URC done
							// Reset returns the whole buffered URC text and empties the buffer, so
							// each URC is delivered once.
							m_Listeners.callListeners(ListenerThread.URC, false, m_Parser.Reset());
							m_State = ATState.IDLE;
							break;
						case 7: // URC data
							m_State = ATState.URC;
							// URC text is only appended here. It reaches listeners on a URC-done
							// event or when command data arrives while still in the URC state.
							m_Parser.ReadUrc();
							break;
						case 8: // DSR
							// Replaces only the low signal byte. Unlike V24Changed, it notifies
							// DSR listeners even if the DSR bit did not change.
							m_V24State = m_V24State & ~V24State.V24MASK | iState & V24State.V24MASK;
							m_Listeners.callListeners(ListenerThread.DSR, (iState & V24State.DSR) != 0, null);
							break;
						case 9: // DCD
							m_V24State = m_V24State & ~V24State.V24MASK | iState & V24State.V24MASK;
							m_Listeners.callListeners(ListenerThread.DCD, (iState & V24State.DCD) != 0, null);
							break;
						case 10: // RING
							m_V24State = m_V24State & ~V24State.V24MASK | iState & V24State.V24MASK;
							m_Listeners.callListeners(ListenerThread.RING, (iState & V24State.RI) != 0, null);
							break;
						default:
							break;
						}
					}
				} catch (IOException e) {
					// An IOException from the native layer is printed and the loop waits for the
					// next event.
					System.out.println(e);
				}
			}
		}

		private void HandleData() {
			m_strResponse = null;

			switch (m_State) {
			case ATState.IDLE:
			case ATState.RESPONSE:
			case ATState.BREAK:
				ReadResponse();
				break;
			// Pending URC text is flushed to listeners first, so it does not end up in front of
			// the command response in the same buffer.
			case ATState.URC:
				m_Parser.ReadUrc();
				m_Listeners.callListeners(ListenerThread.URC, false, m_Parser.Reset());
				m_State = ATState.IDLE;
				ReadResponse();
				break;
			// In data mode the bytes belong to the data connection. The reader blocked in
			// InputStreamDataConnection.read is woken and fetches them natively itself.
			case ATState.DATA:
				m_Sync.snotifyAll();
				break;
			default:
				break;
			}
		}

		private void ReadResponse() {
			// Reads all pending bytes and tests the whole buffer against the final-result
			// patterns. The result is null until one of them matches.
			m_strResponse = m_Parser.ReadResponse();
			if (m_strResponse != null) {
				// Wakes send(String), breakConnection or cancelCommand, whichever is waiting for
				// this result.
				m_Sync.snotifyAll();
				if (m_ResponseListener != null) {
					// Delivered on an ordered thread, and the listener is then cleared so it fires
					// only once per command.
					new ListenerThread(m_ResponseListener, m_strResponse).start();
					m_ResponseListener = null;
				}
				// A CONNECT result moves the instance into data mode, sets the CSD bit and reports
				// CONN true to listeners.
				if (m_Parser.wasConnect()) {
					m_State = ATState.DATA;
					m_V24State = m_V24State | V24State.CSD;
					m_Listeners.callListeners(ListenerThread.CONN, true, null);
				}
			} else if (m_Parser.length() > m_current_resp_memory) {
				if (m_ResponseListener == null) {
					try {
						/*
						 * As the internal buffer reached the maximum, the AT
						 * command is canceled internally
						 */
						AbortCommand();
						// send(String) checks this flag after it wakes and turns it into
						// ATCommandFailedException.
						m_is_internal_canceling = true;
					} catch (Exception e) {
						/*
						 * wake up waiting callers if the abort fails
						 */
						m_Sync.snotifyAll();
					}
					m_Parser.Reset();
				}
			} else if (m_Parser.length() > ASYNC_MAX_RSP_LEN) {
				if (m_ResponseListener != null) {
					new ListenerThread(m_ResponseListener, m_Parser.Reset()).start();
				}
			}
		}

		private void V24Changed(int iState) {
			int iOldState = m_V24State;
			// & binds tighter than |, so the upper opt bits are kept and the low byte is replaced.
			// Example: old 0x4010 and iState 0x50 give 0x4050, and only DCD (0x40) changed, so DCD
			// listeners get true.
			m_V24State = m_V24State & ~V24State.V24MASK | iState & V24State.V24MASK;

			if ((iOldState & V24State.DSR) != (iState & V24State.DSR)) {
				m_Listeners.callListeners(ListenerThread.DSR, (iState & V24State.DSR) != 0, null);
			}
			if ((iOldState & V24State.DCD) != (iState & V24State.DCD)) {
				m_Listeners.callListeners(ListenerThread.DCD, (iState & V24State.DCD) != 0, null);
			}
			if ((iOldState & V24State.RI) != (iState & V24State.RI)) {
				m_Listeners.callListeners(ListenerThread.RING, (iState & V24State.RI) != 0, null);
			}
		}

		/**
		 * Merges the opt byte (BREAK and CSD) into m_V24State, keeping the line-signal byte.
		 */
		private void OptChanged(int iState) {
			int iOldState = m_V24State;
			m_V24State = m_V24State & ~V24State.OPTMASK | iState & V24State.OPTMASK;
			if ((iOldState & V24State.CSD) != (iState & V24State.CSD)) {
				if ((iState & V24State.CSD) != 0) {
					m_V24State = m_V24State & ~V24State.CSD;
				} else if (ATState.DATA == m_State) {
					m_Parser.Reset();
					m_Sync.snotifyAll();
					try {
						ATCommandHelper.nativeBreakData(m_iPort);
					} catch (IOException e) {
					}
					m_State = ATState.BREAK;
				}
			}
		}
	}

	/**
	 * Class for parsing original response wrt expected characters.
	 * 
	 */
	private class Parser {
		private StringBuffer m_strCurrent = new StringBuffer(MAX_CMD_LEN);
		private byte[] m_Data = new byte[BUFFER_SIZE];
		private int m_iFoundIndex = -1;

		/**
		 * The order matters: index 0 is CONNECT (checked by wasConnect), and indexes 0, 4 and 5
		 * mean the module expects input data. For example, "\r\nOK\r\n" first matches index 1.
		 */
		private final RE[] m_RspPatterns = { new RE("(\r\n)+CONNECT( \\d+((/\\D+)*))*(\r\n)+"),
				new RE("(\r\n)+(OK|ERROR|ABORTED)(\r\n)+"),
				new RE("(\r\n)+(BUSY|NO DIALTONE|NO CARRIER|NO ANSWER)(\r\n)+"),
				new RE("(\r\n)+\\+CM(E|S) ERROR: .+(\r\n)+"), new RE("(\r\n)+> $"),
				new RE("(\r\n)\\^SISW: [0-9,]+(\r\n)+") };

		/** Reset current and return its previous content. */
		public String Reset() {
			// Returns everything accumulated since the last reset and empties the buffer,
			// including the found index.
			String strResult = m_strCurrent.toString();
			m_strCurrent.setLength(0);
			m_iFoundIndex = -1;
			return strResult;
		}

		/**
		 * Gets current length.
		 * 
		 * @return Length of current string buffer.
		 */
		public int length() {
			return m_strCurrent.length();
		}

		/** Check if last found is CONNECT. */
		public boolean wasConnect() {
			return (m_iFoundIndex == 0);
		}

		/** Check if last found is CONNECT, the "> " prompt or ^SISW. */
		public boolean isReadyInputData() {
			return (m_iFoundIndex == 0 || m_iFoundIndex == 4 || m_iFoundIndex == 5);
		}

		public void ReadUrc() {
			ReadData(true);
		}

		public String ReadResponse() {
			ReadData(false);
			return MatchCurrentData(m_RspPatterns);
		}

		/** Read all pending data, from the URC channel if isUrc is set. */
		private void ReadData(boolean isUrc) {
			// A full 1024-byte read means more may be pending, so reading continues until a
			// shorter read. For example, 2500 pending bytes come as 1024, 1024, then 452, which
			// stops the loop. An IOException ends reading and keeps what was already appended.
			int iRead;

			try {
				while (true) {
					if (isUrc) {
						iRead = ATCommandHelper.nativeReadUrc(m_iPort, m_Data, 0, m_Data.length);
					} else {
						iRead = ATCommandHelper.nativeReadBytes(m_iPort, m_Data, 0, m_Data.length);
					}

					if (iRead > 0) {
						try {
							// Decoded as US-ASCII. If that charset is not available, the platform
							// default is used instead.
							m_strCurrent.append(new String(m_Data, 0, iRead, ENCODING));
						} catch (UnsupportedEncodingException e) {
							m_strCurrent.append(new String(m_Data, 0, iRead));
						}
					}

					if (iRead < m_Data.length) {
						break;
					}
				}
			} catch (IOException e) {
			}
		}

		/** Match current data wrt expected return state. */
		private String MatchCurrentData(RE[] patterns) {
			// Cleared before every match attempt, so wasConnect and isReadyInputData reflect only
			// the latest result.
			m_iFoundIndex = -1;

			if (m_strCurrent.length() > 0) {
				String strResult = m_strCurrent.toString();

				for (int iIndex = 0; iIndex < patterns.length; iIndex++) {
					if (patterns[iIndex].match(strResult)) {
						m_iFoundIndex = iIndex;
						// On a match the whole accumulated text is returned, including any lines
						// before the final code, and the buffer starts empty.
						m_strCurrent.setLength(0);
						// A final result while in BREAK ends the data connection, so CONN false is
						// reported before the state returns to IDLE.
						if (ATState.BREAK == m_State)
							m_Listeners.callListeners(ListenerThread.CONN, false, null);
						m_State = ATState.IDLE;
						return strResult;
					}
				}
			}

			return null;
		}
	}

	/** Class for getting stream of data outputs */
	private class OutputStreamDataConnection extends OutputStream {
		private byte[] m_b = new byte[1];

		public OutputStreamDataConnection() {
		}

		public void write(int b) throws IOException {
			// Reuses a one-byte buffer, so only the low 8 bits of b are sent.
			m_b[0] = (byte) b;
			write(m_b, 0, 1);
		}

		public void write(byte[] data) throws IOException, NullPointerException {
			if (data == null) {
				throw new NullPointerException();
			}
			write(data, 0, data.length);
		}

		public void write(byte[] data, int offset, int length)
				throws IOException, NullPointerException, IndexOutOfBoundsException {
			if (data == null) {
				throw new NullPointerException();
			}
			// The last test catches int overflow. For example, offset 1 with length
			// Integer.MAX_VALUE sums to a negative number.
			if (offset < 0 || offset > data.length || length < 0 || offset + length > data.length
					|| offset + length < 0) {
				throw new IndexOutOfBoundsException();
			}
			// The arguments are validated before the state, so bad arguments fail the same way in
			// every state.
			if (m_State != ATState.DATA) {
				throw new IOException("ATCommand class instance is not in transparent data mode");
			}
			if (length > 0) {
				ATCommandHelper.nativeSendBytes(m_iPort, data, offset, length);
			}
		}

		/** Data is sent directly, nothing to flush */
		public void flush() throws IOException {
		}
	}

	/** Class for getting stream of data inputs */
	private class InputStreamDataConnection extends InputStream {
		private byte[] m_b = new byte[1];

		public InputStreamDataConnection() {
		}

		public int read() throws IOException {
			int iReadBytes = read(m_b, 0, 1);
			if (iReadBytes < 0)
				return -1;
			// Maps the signed byte to 0–255. For example, byte -1 (0xFF) gives 0x80 + 0x7F = 255,
			// and byte 0x41 gives 65.
			return (m_b[0] >= 0 ? m_b[0] & 0x7F : 0x80 + (m_b[0] & 0x7F));
		}

		public int read(byte[] data) throws IOException {
			return read(data, 0, data.length);
		}

		public int read(byte[] data, int offset, int length) throws IOException {
			synchronized (m_Sync) {
				if (m_State != ATState.DATA) {
					throw new IOException("ATCommand class instance is not in transparent data mode");
				}

				int iReadBytes = 0;

				do {
					// Reads whatever the native layer has. Zero or fewer bytes means nothing has
					// arrived yet.
					iReadBytes = ATCommandHelper.nativeReadBytes(m_iPort, data, offset, length);
					if (iReadBytes <= 0) {
						try {
							// Woken by HandleData when data arrives, or by breakConnection,
							// OptChanged or release when data mode ends.
							m_Sync.swait();
						} catch (InterruptedException e) {
						}
					}
					// Returns end of stream once data mode has ended and nothing was read.
					if (iReadBytes <= 0 && m_State != ATState.DATA) {
						return -1;
					}
				} while (iReadBytes <= 0);

				return iReadBytes;
			}
		}

		public long skip(long n) throws IOException {

			long nRemaining;
			synchronized (m_Sync) {
				nRemaining = n;
				while (nRemaining > 0) {
					// Each byte goes through read(), which can block until data arrives. Holding
					// m_Sync here is reentrant for read's own lock.
					if (read() < 0)
						break;
					nRemaining--;
				}
			}
			// Returns the number of bytes actually skipped. When n is zero or negative the result
			// is 0.
			return n - nRemaining;
		}

		public int available() throws IOException {
			synchronized (m_Sync) {
				if (m_State != ATState.DATA) {
					throw new IOException("ATCommand class instance is not in transparent data mode");
				}

				return ATCommandHelper.nativeAvailableBytes(m_iPort);
			}
		}
	}

	/**
	 * Constructs a base object of the <tt>ATCommand</tt> class.
	 * 
	 * @param isNonblocking
	 *            Flag passed to the native layer when opening the AT
	 *            interpreter instance.
	 * @throws ATCommandFailedException
	 *             Command instance can't be opened.
	 * @throws IllegalStateException
	 *             No free slots for the instance.
	 */
	public ATCommand(boolean isNonblocking) throws ATCommandFailedException, IllegalStateException {
		// A negative handle means failure, and m_iPort then keeps that value.
		m_iPort = ATCommandHelper.nativeOpenATCommand(isNonblocking);

		// -5 is reported as no free interpreter instance. Every other negative value becomes
		// ATCommandFailedException.
		if (m_iPort == -5) {
			throw (new IllegalStateException("No free AT interpreter instance"));
		} else if (m_iPort < 0) {
			throw (new ATCommandFailedException());
		} else {
			synchronized (m_EventThread) {
				m_EventThread.start();
				try {
					// Returns only after the event thread has started and signalled, so events
					// cannot be missed after construction.
					m_EventThread.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Constructs a base object of the <tt>ATCommand</tt> class.
	 * 
	 * @param isNonblocking
	 *            Flag passed to the native layer when opening the AT
	 *            interpreter instance.
	 * @param size
	 *            Maximum size of a buffered response, kept between 60KB and
	 *            1024KB.
	 * @throws ATCommandFailedException
	 *             Command instance can't be opened.
	 * @throws IllegalStateException
	 *             No free slots for the instance.
	 */
	public ATCommand(boolean isNonblocking, long size) throws ATCommandFailedException, IllegalStateException {
		this(isNonblocking);
		// Clamped to the allowed range: 30000 becomes 61440, 100000 stays 100000, and 2000000
		// becomes 1048576. The clamp happens after the port is opened and the event thread is
		// running.
		if (size < DEFAULT_RSP_LEN)
			m_current_resp_memory = DEFAULT_RSP_LEN;
		else if (size < MAXIMUM_RSP_LEN)
			m_current_resp_memory = size;
		else
			m_current_resp_memory = MAXIMUM_RSP_LEN;

	}

	/**
	 * Constructs a base object of the <tt>ATCommand</tt> class. The other five
	 * parameters are ignored here.
	 * 
	 * @param isNonblocking
	 *            Flag passed to the native layer when opening the AT
	 *            interpreter instance.
	 * @param isReboot
	 *            Unused.
	 * @param isResetRIng
	 *            Unused.
	 * @param isRingTyple
	 *            Unused.
	 * @param isPeriodic
	 *            Unused.
	 * @param isBroadcast
	 *            Unused.
	 * @throws ATCommandFailedException
	 *             Command instance can't be opened.
	 * @throws IllegalStateException
	 *             No free slots for the instance.
	 */
	public ATCommand(boolean isNonblocking, boolean isReboot, boolean isResetRIng, boolean isRingTyple,
			boolean isPeriodic, boolean isBroadcast) throws ATCommandFailedException, IllegalStateException {
		// delegates to the one-parameter constructor
		this(isNonblocking);
	}

	/**
	 * Releases this instance and closes the AT interpreter instance.
	 * 
	 * @throws IllegalStateException
	 *             Declared for compatibility.
	 * @throws IOException
	 *             Error occurs in termination.
	 */
	public synchronized void release() throws IOException, IllegalStateException {
		// Scratch buffer used only to drain pending data-mode bytes before closing.
		final byte[] data = new byte[100];

		synchronized (m_Sync) {
			// Listeners are cleared first, so no callbacks are started while the instance shuts
			// down.
			m_Listeners.clear();

			if (m_iPort >= 0) {
				try {
					// Any running command is aborted. The IllegalStateException thrown when
					// nothing is running, or when in data mode, is ignored.
					cancelCommand();
				} catch (Exception e) {

				}
				if (m_State == ATState.DATA) {
					int iReadBytes;
					// Reads and discards as many bytes as were reported available. When a read
					// yields nothing it waits for the event thread's wakeup.
					int iBytes = ATCommandHelper.nativeAvailableBytes(m_iPort);
					while (iBytes > 0) {
						iReadBytes = ATCommandHelper.nativeReadBytes(m_iPort, data, 0, data.length);
						if (iReadBytes <= 0) {
							try {
								m_Sync.swait();
							} catch (InterruptedException e) {
							}
						} else {
							iBytes -= iReadBytes;
						}
					}
				}

				// CLOSING is set before the native wakeup, so the event thread sees it on its very
				// next event.
				m_State = ATState.CLOSING;
				m_Sync.snotifyAll();
				ATCommandHelper.nativeNotifyCom(m_iPort);

				try {
					// swait releases m_Sync, so the event thread can enter, see CLOSING, notify
					// and return. join then guarantees it has exited before the native handle is
					// closed.
					m_Sync.swait();
					m_EventThread.join();
				} catch (InterruptedException e) {
				}
				ATCommandHelper.nativeCloseATCommand(m_iPort);
			}

			// -2 marks the instance as released, so a second release skips all native calls.
			m_iPort = -2;
		}
	}

	/**
	 * Sends the AT command to the AT interpreter and wait for its return.
	 * 
	 * @param strCommand
	 *            String of command with <cr> terminated.
	 * @return Full command response.
	 * @throws ATCommandFailedException
	 *             Send fails.
	 * @throws IllegalStateException
	 *             Another command is running, the instance is in data mode or
	 *             has been released.
	 * @throws IllegalArgumentException
	 *             ATCommand has illegal argument.
	 */
	public synchronized String send(String strCommand)
			throws ATCommandFailedException, IllegalStateException, IllegalArgumentException {
		// m_Sync is held from sending until swait. The event thread cannot store and announce the
		// response before this thread is waiting, so the wakeup is not lost.
		synchronized (m_Sync) {
			this.send(strCommand, null);
			try {
				m_Sync.swait();
				if (m_is_internal_canceling) {
					m_is_internal_canceling = false;
					throw new ATCommandFailedException("AT command too long");
				}
			} catch (InterruptedException e) {
			}
			// Returns the response the event thread stored before waking this thread.
			return m_strResponse;
		}
	}

	/*
	 * Remove useless character(e.g. space) in plain AT command
	 */
	public String removeCharacter(String s, char c) {
		// Copies every character except c. For example, removing ' ' from "AT + CSQ" gives
		// "AT+CSQ".
		StringBuffer buffer = new StringBuffer();
		int sourceLen = s.length();
		for (int i = 0; i < sourceLen; i++) {
			char currentChar = s.charAt(i);
			if (currentChar != c) {
				buffer.append(currentChar);
			}
		}
		return buffer.toString();
	}

	/**
	 * Sends the AT command to the AT interpreter; the response is passed to
	 * the listener.
	 * 
	 * @param strCommand
	 *            String of command with <cr> terminated.
	 * @param listener
	 *            Listen for command response
	 * @throws ATCommandFailedException
	 *             Send fails.
	 * @throws IllegalStateException
	 *             Another command is running, the instance is in data mode or
	 *             has been released.
	 * @throws IllegalArgumentException
	 *             ATCommand has illegal argument.
	 */
	public synchronized void send(String strCommand, ATCommandResponseListener listener)
			throws ATCommandFailedException, IllegalStateException, IllegalArgumentException {
		synchronized (m_Sync) {
			if (strCommand == null) {
				throw new IllegalArgumentException("Null object passed");
			}
			// A command made only of whitespace is rejected as empty.
			if (strCommand.length() == 0 || strCommand.trim().equalsIgnoreCase("")) {
				throw new IllegalArgumentException("Empty command passed");
			}
			if (strCommand.length() > MAX_CMD_LEN) {
				throw new IllegalArgumentException("AT command too long");
			}

			String cmd;

			/*
			 * Spaces are kept while the module waits for input data,
			 * otherwise they are removed from the command.
			 */
			if (m_Parser.isReadyInputData() == true) {
				// For example, after a "> " prompt the text "Hello world" is sent with its space
				// intact.
				cmd = strCommand;
			} else {
				cmd = removeCharacter(strCommand, ' ');
			}

			// The checks run after argument validation. Only IDLE and URC allow a new command.
			switch (m_State) {
			case ATState.RESPONSE:
				throw new IllegalStateException("There is already an AT command running");
			case ATState.DATA:
			case ATState.BREAK:
				throw new IllegalStateException("ATCommand instance is in transparent data mode");
			case ATState.CLOSING:
				throw new IllegalStateException("ATCommand instance has been released");
			}

			// Splits after each carriage return and sends the pieces in turn. For example,
			// "AT+CSQ\rAT+CREG?\r" goes out as "AT+CSQ\r" and then "AT+CREG?\r".
			while (!cmd.equals("")) {
				int nlPosition = cmd.indexOf('\r');
				String strCmd;
				if (nlPosition != -1) {
					strCmd = cmd.substring(0, nlPosition + 1);
					cmd = cmd.substring(nlPosition + 1);
				} else {
					strCmd = cmd;
					cmd = "";
				}

				// check illegal commands
				for (int i = 0; i < strPointlessPhysicalSerialATs.length; i++) {
					// The match is a substring test on the uppercased piece after space removal.
					// For example, "at + ipr=115200\r" becomes "AT+IPR=115200\r" and is rejected.
					if (strCmd.toUpperCase().indexOf(strPointlessPhysicalSerialATs[i]) != -1) {
						throw new IllegalArgumentException(strCmd
								+ " referring to a physical serial interface regard as pointless and not allowed AT command.");
					}
				}

				// sending data
				byte[] byCmd;
				try {
					// Characters that US-ASCII cannot encode are replaced by the charset's
					// replacement byte.
					byCmd = strCmd.getBytes(ENCODING);
				} catch (UnsupportedEncodingException exc) {
					byCmd = strCmd.getBytes();
				}
				try {
					// The listener and the RESPONSE state are set before the bytes go out, so the
					// event thread sees them when the reply arrives. A failed send rolls both
					// back.
					m_ResponseListener = listener;
					m_State = ATState.RESPONSE;
					ATCommandHelper.nativeSendBytes(m_iPort, byCmd, 0, byCmd.length);
				} catch (IOException e) {
					m_ResponseListener = null;
					m_State = ATState.IDLE;
					throw new ATCommandFailedException();
				}
			}
		}
	}

	/**
	 * Cancel the current command by the AT interpreter and return.
	 * 
	 * @throws ATCommandFailedException
	 *             Cancel fails.
	 * @throws IllegalStateException
	 *             No command is running, the instance is in data mode, has
	 *             been released or is already canceling.
	 */
	public void cancelCommand() throws ATCommandFailedException, IllegalStateException {
		synchronized (m_Sync) {
			// Only a command in the RESPONSE state can be cancelled.
			switch (m_State) {
			case ATState.IDLE:
			case ATState.URC:
				throw new IllegalStateException("There is currently no AT command running");
			case ATState.DATA:
			case ATState.BREAK:
				throw new IllegalStateException("ATCommand instance is in transparent data mode");
			case ATState.CLOSING:
				throw new IllegalStateException("ATCommand instance has been released");
			}
			if (m_is_canceling)
				throw new IllegalStateException("AT command is currently canceling");
			else
				m_is_canceling = true;

			try {
				// Sends the abort bytes and waits up to 150 ms each round. MatchCurrentData sets
				// IDLE once the interpreter returns a final result, which ends the loop.
				while (m_State != ATState.IDLE) {
					// Cancel the previous command
					AbortCommand();
					// Wait to allow parsing
					m_Sync.swait(150);
				}
			} catch (Exception e) {
				// If the wait is interrupted, the state is forced back to IDLE and waiters are
				// woken before failing.
				m_State = ATState.IDLE;
				m_is_canceling = false;
				m_Sync.snotifyAll();
				throw new ATCommandFailedException();
			}
			m_is_canceling = false;
		}
	}

	/**
	 * Controls the status of DTR signal.
	 * 
	 * @param fState
	 *            State of DTR.
	 * @exception IOException
	 *                DTR can not set as expect.
	 */
	public synchronized void setDTR(boolean fState) throws IOException {
		synchronized (m_Sync) {
			// Only drives the line. Any resulting signal change comes back through the event
			// thread.
			ATCommandHelper.nativeSetDtrHW(m_iPort, fState);
		}
	}

	/**
	 * Gets the status of RING signal.
	 * 
	 * @return State of RING.
	 */
	public synchronized boolean getRING() {
		synchronized (m_Sync) {
			// Reads the state cached by the event thread, not a fresh native query.
			return ((m_V24State & V24State.RI) != 0);
		}
	}

	/**
	 * Gets the status of DCD signal.
	 * 
	 * @return State of DCD.
	 */
	public synchronized boolean getDCD() {
		synchronized (m_Sync) {
			return ((m_V24State & V24State.DCD) != 0);
		}
	}

	/**
	 * Gets the status of DSR signal.
	 * 
	 * @return State of DSR.
	 */
	public synchronized boolean getDSR() {
		synchronized (m_Sync) {
			return ((m_V24State & V24State.DSR) != 0);
		}
	}

	/**
	 * Gets the CONN status.
	 * 
	 * @return State of CONN.
	 */
	public synchronized boolean getCONN() {
		synchronized (m_Sync) {
			// BREAK still counts as connected until the final result of the break arrives.
			return (ATState.DATA == m_State || ATState.BREAK == m_State);
		}
	}

	/**
	 * Gets information whether the device supports CSD.
	 * 
	 * @return True if the device supports CSD, false otherwise or on error.
	 */
	public boolean csdSupported() {
		try {
			// Any exception from the native query is reported as no CSD support.
			return ATCommandHelper.nativeGetCSDSupport(m_iPort);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Adds a listener for notification of serial interface signals and URCs.
	 * 
	 * @param listener
	 *            ATCommandListener which wants to listen for signals and URCs.
	 */
	public void addListener(ATCommandListener listener) {
		// Adding the same listener twice has no further effect, because the table is keyed by the
		// listener.
		m_Listeners.addListener(listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param listener
	 *            ATCommandListener which wants to listen for signals and URCs.
	 */
	public void removeListener(ATCommandListener listener) {
		m_Listeners.removeListener(listener);
	}

	/**
	 * Breaks the current data connection.
	 * 
	 * @return Last response.
	 */
	public synchronized String breakConnection() throws IOException {
		synchronized (m_Sync) {
			if (m_State != ATState.DATA) {
				throw new IOException("ATCommand instance is not in transparent data mode");
			}

			// BREAK is set and readers are woken before the native break, so blocked stream reads
			// return -1 instead of waiting for more data.
			m_State = ATState.BREAK;
			m_Parser.Reset();
			m_Sync.snotifyAll();

			ATCommandHelper.nativeBreakData(m_iPort);
			try {
				// Waits until the final result is matched, at which point MatchCurrentData reports
				// CONN false and sets IDLE. That response is then returned.
				m_Sync.swait();
			} catch (InterruptedException e) {
			}
			return m_strResponse;
		}
	}

	/**
	 * Gets the output stream of data.
	 * 
	 * @return OutputStream of this data connection.
	 */
	public OutputStream getDataOutputStream() {
		// Always returns the same instance. Each write checks for data mode at call time.
		return m_DataOut;
	}

	/**
	 * Gets the input stream of data.
	 * 
	 * @return InputStream of this data connection.
	 */
	public InputStream getDataInputStream() {
		return m_DataIn;
	}

	/**
	 * Gets this instance.
	 * 
	 * @return This actual ATCommand instance.
	 */
	private ATCommand GetInstance() {
		return this;
	}

	// To abort AT command.
	private void AbortCommand() {
		try {
			// An IOException is ignored. cancelCommand's loop sends the abort again on its next
			// round.
			ATCommandHelper.nativeSendBytes(m_iPort, ABORT_COMMAND, 0, ABORT_COMMAND.length);
		} catch (IOException e) {
		}
	}
}

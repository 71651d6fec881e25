/*
 * Performs one NTP request/response exchange on a background thread so the caller can bound the
 * wait. getResponse starts the thread while holding the mutex, then waits on it. run sends the
 * request, receives the reply, and stores the parsed response under the same mutex, recording any
 * failure in errorMessage. It always wakes waiters and closes the connection, and each instance
 * serves one exchange because a thread starts only once.
 */
package com.siemens.sis.sde.wcm.ntp;

import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class NtpThread extends Thread {
	
	private final Object mutex = new Object();
	private volatile NtpMessage response;
	private volatile DatagramConnection connection;
	private final int TIME_SLICE = 10;
	private volatile Thread runThread;
	private final NtpMessage message;
	private volatile boolean isConnected;
	private volatile String errorMessage;
	
	public NtpThread (final DatagramConnection _conn, final NtpMessage _msg){
		connection = _conn;
		message = _msg;
		// getResponse starts this very object as the worker.
		runThread = this;
		isConnected = false;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		
		byte[] data = message.toByteArray();
		Logger.debug("37.run: NtpThread started.");
		try {
			Datagram reqPacket;
			reqPacket = connection.newDatagram(data, data.length);
			Logger.debug("37.run: Sending NTP request.");
			connection.send(reqPacket);
			Logger.debug("37.run: Receiving NTP response.");
			connection.receive(reqPacket);
			Logger.debug("37.run: NTP response recived.");
			// Holding the mutex delays publication until getResponse is inside wait, so the reply
			// cannot slip in between its check and its wait.
			synchronized (mutex) {
				response = new NtpMessage(reqPacket.getData());
				isConnected = true;
				Logger.debug("37.run: NTP response converted.");
			}
		} catch (IOException e) {
			errorMessage = e.getMessage();
			Logger.error(new StringBuffer("37.run: ").append(errorMessage).toString());
		} catch (IllegalArgumentException e) {
			// Also caught so that a failed parse still ends with waiters woken and the connection
			// closed.
			errorMessage = e.getMessage();
			Logger.error(new StringBuffer("37.run: ").append(errorMessage).toString());
		} finally {
			// Runs on success and on failure alike.
			synchronized (mutex) {
				Logger.debug("37.run: Notifing mutexes.");
				mutex.notifyAll();
				close();
				Logger.debug("37.run connection closed.");
			}
			Logger.debug("37.run: NtpThread finished.");
		}
	}
	
	public NtpMessage getResponse (final int timeout) throws IOException {
		
		synchronized (mutex) {
			runThread.start();
			// The loop rechecks every timeout/TIME_SLICE ms; a 30000 ms timeout means waits of up
			// to 3000 ms until isConnected is set or the deadline passes.
			long endTime = System.currentTimeMillis() + timeout;
			Logger.debug(new StringBuffer("37.getResponse: timeout=").append(timeout).toString());
			if (response == null) {
				Logger.debug("37.getResponse: Waiting for NTP response.");
				try {
					long waitTime = endTime - System.currentTimeMillis();
					while (!isConnected && waitTime > 0) {
						mutex.wait(timeout / TIME_SLICE);
						waitTime = endTime - System.currentTimeMillis();
						System.out.print('.');
					}
				} catch (InterruptedException iEx) {
					Logger.debug(new StringBuffer("37.getResponse: ").append(iEx.getMessage()).toString());
				}
				// No reply by the deadline: the connection is closed, and unless run already
				// recorded a cause, the error becomes "NTP Timeout".
				if (response == null) {
					Logger.debug("37.getResponse: close connection.");
					close();
					if (errorMessage == null) {
						errorMessage = "NTP Timeout";
					}
				}
			}
		}
		
		// A recorded error is thrown even if a response was also stored.
		if (errorMessage != null) {
			throw new IOException(errorMessage);
		}
		Logger.debug("37.getResponse: done.");
		return response;
	}
	
	/**
	 * Both run and getResponse may call this, so it can run twice; close failures are only logged.
	 */
	public void close() {
		if (connection != null) {
			try {
				Logger.debug("37.close: trying to close connection.");
				((Connection) connection).close();
				Logger.debug("37.close: connection closed.");
			} catch (IOException e) {
				Logger.debug(new StringBuffer("37.close: ").append(e.getMessage()).toString());
			}
		} else {
			Logger.debug("37.close: connection is null.");
		}
	}
}

/*
 * Opens a SocketConnection on a worker thread and lets the caller wait for it only up to a
 * timeout. mutexThread is both the worker and the monitor both sides lock. isTimeout stays true
 * until the worker finishes, and exceptionMessage carries the connect error or "FTP Timeout". A
 * socket that connects after the waiter gave up is closed. getSocket can run once per instance,
 * since a thread cannot be started twice.
 */
package com.siemens.sis.sde.wcm.ftp;

import com.galsatia.misc.NetExtension;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.FileUtils;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketConnectThread {

	/**
	 * Number of slices the connect timeout is divided into while waiting.
	 */
	private final int TIME_SLICE = 10;
	
	private volatile SocketConnection socketConnection;

	private final String url;

	private final Thread mutexThread;

	private volatile boolean isTimeout;

	private volatile String exceptionMessage;

	private final Runnable connectRunnable = new Runnable() {
		public void run() {
			Logger.debug("40.run: Thread started");
			try {
				socketConnection = (SocketConnection) Connector.open(url, Connector.READ_WRITE);
				Logger.debug("40.run: Connected!");
				// If the waiter times out after this block instead, its own timeout branch closes
				// the socket, so either way a late socket is closed.
				synchronized (mutexThread) {
					Logger.debug("40.run: Status changed.");
					if (exceptionMessage != null) {
						// the waiter gave up before the connect completed: nobody takes this socket
						FileUtils.INSTANCE.closeConnectionOrStream(socketConnection);
						socketConnection = null;
					}
				}
			} catch (IOException e) {
				int lastError = NetExtension.LastNetError();
				Logger.error("40.run: [" + lastError + "] - " + e.getMessage());
				// The waiter rethrows this text as a new IOException.
				exceptionMessage = e.getMessage();
				
			} finally {
				// Runs on success and failure alike, so the waiter leaves its loop as soon as the
				// worker ends.
				synchronized (mutexThread) {
					isTimeout = false;
					mutexThread.notifyAll();
				}
			}
			Logger.debug("40.run: Thread finished");
		}

	};

	public SocketConnectThread(String url) {
		this.url = url;
		this.exceptionMessage = null;
		// True means "worker not finished"; only the worker clears it.
		isTimeout = true;
		// Created but not started here; getSocket starts it.
		this.mutexThread = new Thread(connectRunnable);
	}

	public SocketConnection getSocket(long timeout) throws IOException {
		synchronized (mutexThread) {
			// Started while holding the monitor, so the worker's synchronized blocks wait until
			// the waiter calls wait and releases it.
			mutexThread.start();
			long endTime = System.currentTimeMillis() + timeout;
			try {
				Logger.debug("40.getSocket: Waiting for connection");
				long remainingTimeout = endTime - System.currentTimeMillis();
				// The loop re-checks the flag and deadline after every wake-up, so early or
				// spurious wake-ups do not end the wait.
				while (isTimeout && remainingTimeout > 0) {
					mutexThread.wait((long) (timeout / TIME_SLICE));
					remainingTimeout = endTime - System.currentTimeMillis();
					System.out.print('.');
				}
			} catch (InterruptedException e) {
				Logger.debug("40.getSocket: interrupted");
			} finally {
				// The flag is still true only if the worker has not finished, whether by deadline
				// or interruption.
				if (isTimeout) {
					Logger.debug("40.getSocket: timeout");
					this.exceptionMessage = "FTP Timeout";

					if (this.socketConnection != null) {
						FileUtils.INSTANCE.closeConnectionOrStream(this.socketConnection);
						this.socketConnection = null;
					}
				}
			}
		}
		// Either the worker's connect error or the timeout message becomes the IOException;
		// otherwise the connected socket is returned.
		if (exceptionMessage != null) {
			throw new IOException(exceptionMessage);
		}

		return this.socketConnection;
	}

}

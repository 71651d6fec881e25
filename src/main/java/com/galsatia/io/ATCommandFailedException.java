package com.galsatia.io;

/**
 * Thrown when an AT interpreter instance cannot be opened or a command cannot
 * be sent.
 */
public class ATCommandFailedException extends Exception {
	public ATCommandFailedException() {
		super();
	}

	public ATCommandFailedException(String s) {
		super(s);
	}
}

package com.galsatia.io;

/**
 * Receives the response of an AT command sent with
 * <tt>ATCommand.send(String, ATCommandResponseListener)</tt>.
 */
public interface ATCommandResponseListener {
	public void ATResponse(String Response);
}

package com.siemens.sis.sde.wcm.message;

/**
 * Base class for sending SMS and email messages 
 *
 */

public class Message implements MessageInterface {

	/**
	 * Retry
	 */
	protected int retry;
	
	/**
	 * Boolean result of a sending
	 */
	protected boolean result;
	
	/**
	 * Address of a recipient
	 */	
	protected String receiver;
	
	protected String text;

	/**
	 * Return address of a recipient
	 * @return address
	 */
	public String getReceiver() {
		return receiver;
	}
	
	/**
	 * Return type of error - has to be specified by a child
	 * @return constant value of a type of error
	 */
	public int getErrorType() {
		return 0;
	}
	
	/**
	 * Method for sending a message - has to be specified by a child
	 * @return false if sending failed, otherwise true
	 */
	public boolean send() {
		return false;
	}
	
	public boolean sendTo(String receiver) {
		return false;
	}
	
	/**
	 * Method for verifying all conditions for sending a message (configured server, network ...)
	 * @return true if configuration is OK, false for any of errors
	 */
	public boolean isServiceAvailable() {
		return false;
	}
}

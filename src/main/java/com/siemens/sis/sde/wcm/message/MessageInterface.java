package com.siemens.sis.sde.wcm.message;

/**
 * Interface for all classes which are capable of sending
 * messages to an external address
 *
 */
public interface MessageInterface {
	/**
	 * Publish a message to an external address
	 * @return true if sending was successful, otherwise false
	 */
	boolean send();
}

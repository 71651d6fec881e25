package com.siemens.sis.sde.wcm.message;

import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.net.NetManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Handler for sending messages in separated thread.
 * 
 *
 */

public class MessageHandler implements Runnable {

	/**
	 * static instance of MessageHandler
	 */
	public static final MessageHandler INSTANCE = new MessageHandler();
	
	/**
	 * Object of EMailMessage or SMSMessage
	 */
	private Message myMessage = null;
	
	/**
	 * Array with timeouts for retry sending, indexed by the remaining retry count
	 */
	private static final long[] timeoutArray = {0L, 10* 3000L, 10* 1000L};
	
	/**
	 * recipient
	 */
	private String recipient = null;
	
	private MessageHandler() {
	}
	
	public MessageHandler(Message message) {
		myMessage = message;
	}
	
	/**
	 * Constructor
	 * @param message
	 * @param recipient
	 */
	private MessageHandler(Message message, String recipient) {
		myMessage = message;
		this.recipient = recipient;
	}
	
	public boolean send(Message message) {
		return send(message, null);
	}

	/**
	 * Method for starting MesageHandler in a separate thread
	 * @param message
	 * @param recipient
	 * @return true if a sending was successful, otherwise false
	 */
	public boolean send(Message message, String recipient) {
		
		if (message.isServiceAvailable()) {
			message.retry = timeoutArray.length;
			message.result = false;
		
			MessageHandler myHandler = new MessageHandler(message, recipient);
		
			Thread thr = new Thread(myHandler);
		
			synchronized (myHandler) {
				// started while the monitor is held, so its notify cannot come before the wait
				thr.start();
				try {
					// wait for waking from run method
					myHandler.wait();
				}
				catch (InterruptedException e) {
					DataLogger.INSTANCE.logException(e);
				}
			}
		
			if (message.result){
				Logger.info("Message sent to " + message.getReceiver());
				myHandler = null;
				return true;
			} 
			else {
				Logger.error("Sending failed to " + message.getReceiver());
				if (message instanceof SMSMessage) {
					DataLogger.INSTANCE.logOutgoingSMS(message.getReceiver());
				} 
				else {
					DataLogger.INSTANCE.logOutgoingEMailFtp(message.getReceiver());	
				}
				myHandler = null; 
				return false;
			}
		}
		return false;
	}

	/**
	 * Send the message with waiting and retrying if sending is failed.
	 * MessageHandller instance is waked up by send method after waiting
	 * for a receiver of a message.
	 * 
	 */
	public void run() {
		synchronized (this) {
			while (--myMessage.retry >= 0) {
				Logger.debug("Try sending ...");
				// wait if GSM is not registered
				if (NetManager.INSTANCE.getRegistrationStatus()) {
					// try sending
					boolean result ;
		
					if (recipient != null && !"".equals(recipient)) {
						result = myMessage.sendTo(recipient);
					} 
					else {
						result = myMessage.send();
					}
		
					if (result) {
						Logger.debug("Sending OK");
						myMessage.result = true;
						recipient = null;
						notify();
						return;
					} 
					else {
						Logger.error("Sending failed");
						myMessage.result = false;
						// wait for retry
						try {
							Thread.sleep(timeoutArray[myMessage.retry]);			
						} 
						catch (InterruptedException e) {
							DataLogger.INSTANCE.logException(e);
						}
					}
				}
				else {
					Logger.error("No network");
					myMessage.result = false;
					// wait for retry
					try {
						Thread.sleep(timeoutArray[myMessage.retry]);			
					} 
					catch (InterruptedException e) {
						DataLogger.INSTANCE.logException(e);
					}
				}
			}
			recipient = null;
			notify();
			return;
		}
	}
}

package com.siemens.sis.sde.wcm.mcu;

import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.midlet.Wcm;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MCUConnector implements Runnable {

	public static final MCUConnector INSTANCE = new MCUConnector();

	// Serial interface
	private static final String CONN_NAME =
	    "comm:COM0;baudrate=115200;bitsperchar=8;stopbits=1;parity=none;blocking=on;autorts=on;autocts=on";

	private static final byte IND_ILLEGAL_COMMAND = -1;

	private static final int ACK_TIMEOUT = 2000; // ms acknowledge is expected within this timeout
	private static final int ACK_TIMEOUT_SLICE = 10; // ms

	private static final byte ACK_NEGATIVE = (byte)0xF0;
	private static final byte ACK_POSITIVE = (byte)0x0F;

	// maximum length of a command package
	public static final byte CMD_MAX_LENGTH = 110;

	private static final byte CMD_SEND_RETRIES = 3;

	private static final byte RECEIVED_ACK = 2;
	private static final byte RECEIVED_ACK_DELIMITER = 1;
	private static final byte RECEIVED_CMD = 5;
	private static final byte RECEIVED_CMD_DELIMITER = 3;
	private static final byte RECEIVED_CMD_WITHOUT_USERDATA = 4;
	private static final byte RECEIVED_NULL = 0;

	static final byte ACK_DELIMITER = (byte)0xDD;
	static final byte CMD_DELIMITER = (byte)0xCC;

	static final byte REQ_CONFIGURE_SERIAL_INTERFACE = (byte)0x56;

	public static final int CMD_ID_OFFSET = 4;
	public static final int LENGTH_OFFSET = 2;

	private static final int INVALID_PCKG_ID = 0xFFF;

	private static final int SEND_DELAY = 100;

	private final byte[] acknowledge = {ACK_DELIMITER, ACK_DELIMITER, 0, 0};

	private CommConnection con;
	private DataInputStream in;
	private DataOutputStream out;

	private final ByteArrayOutputStream outputBaos;
	private final ByteArrayOutputStream inputBaos;
	private byte inputByte;
	private byte recPckgLength;
	private byte recPckgID;
	private byte[] incomingData;
	private byte previousByte;

	private byte status;

	private final Object mutexCreatePkg;
	private final Object mutexWaitForAck;
	private boolean receivedAck;
	// packetId will be incremented before sending!!!
	private byte packetId;

	private boolean zeroDetected = false;

	private final int previousPckgID = INVALID_PCKG_ID;

  /**
   * Constructor for the underlying object of this singletone master object.
   */
	private MCUConnector() {
		Logger.info("20.<init>: START");
		mutexWaitForAck = new Object();
		packetId = -1;
		try {
			con = (CommConnection)Connector.open(CONN_NAME, Connector.READ_WRITE);

			in = ((InputConnection)con).openDataInputStream();
			out = ((OutputConnection)con).openDataOutputStream();
		} catch (Exception e) {
			Logger.error("20.<init>: Error while opening connection. ", e);
			DataLogger.INSTANCE.logException(e);
		}
		outputBaos = new ByteArrayOutputStream(192);
		inputBaos = new ByteArrayOutputStream(192);
		inputByte = RECEIVED_NULL;
		recPckgLength = 0;
		recPckgID = 0;

		previousByte = RECEIVED_NULL;

		status = RECEIVED_NULL;
		mutexCreatePkg = new Object();
		Logger.info("20.<init>: END");
	}

  /**
   * Creates a byte array representing a command to be sent to the MCU. The byte array contains the MCU delimiters, the
   * length, an empty spot for the packet ID and the checksum.
   */
	public byte[] createPackage(int length) {
		synchronized (mutexCreatePkg) {
			if (length > 0 && length < CMD_MAX_LENGTH - 5) {
				byte[] packageData = new byte[length + 5];

				packageData[0] = CMD_DELIMITER;
				packageData[1] = CMD_DELIMITER;
				packageData[LENGTH_OFFSET] = (byte)length;
				packageData[3] = 0;
				packageData[packageData.length - 1] = 0;
				return packageData;
			} else {
				Logger.error("20.createPackage: Invalid length.");
				return null;
			}
		}
	}

  /**
   * Method to be called in the thread. This method receives commands from the MCU and processes them by either
   * sending an ACK or by forwarding them to the CommandInterpreter.
   */
	public void run() {
		String mname = "20.run: ";
		Logger.info(mname + "START Thread.");
		while (true) {

			try {
				inputByte = in.readByte();
				switch (status) {
					case RECEIVED_NULL:// no package read so far. Looking for delimiter.
					    if (inputByte == ACK_DELIMITER && previousByte == ACK_DELIMITER) {
					            inputBaos.reset();
					            inputBaos.write(ACK_DELIMITER);
					            inputBaos.write(ACK_DELIMITER);
					            status = RECEIVED_ACK_DELIMITER;
					        } else if (inputByte == CMD_DELIMITER && previousByte == CMD_DELIMITER) {
					            inputBaos.reset();
					            inputBaos.write(CMD_DELIMITER);
					            inputBaos.write(CMD_DELIMITER);
					            status = RECEIVED_CMD_DELIMITER;
					        } else {
					            previousByte = inputByte;
					        }
					    break;
					case RECEIVED_ACK_DELIMITER: // acknowledge sequence received. Receive ACK byte followed by checksum.
					    inputBaos.write(inputByte);
					    inputByte = in.readByte();
					    inputBaos.write(inputByte);
					    inputBaos.flush();
					    incomingData = inputBaos.toByteArray();
					    previousByte = RECEIVED_NULL;
					    status = RECEIVED_ACK;

					    // synchronize on mutexWaitForAck to have exclusive access to receivedAck,
					    // to wakeup other threads waiting for ACKs and to wait for new ACKs with timeout.
					    synchronized (mutexWaitForAck) {
					        receivedAck = true;
					        // Notify potential threads waiting for ACK.
					        mutexWaitForAck.notifyAll();
					        // Wait for at most 2s for another thread receiving the ack
					        try {
					            mutexWaitForAck.wait(ACK_TIMEOUT);
					        } catch (InterruptedException e) {
					            Logger.info(mname + "InterruptedException");
					            DataLogger.INSTANCE.logException(e);
					        }
					    }
					    status = RECEIVED_NULL;
					    break;
					case RECEIVED_CMD_DELIMITER: // command delimiter received. Following MUST be package length
					    if (inputByte >= 0 && inputByte <= CMD_MAX_LENGTH) {
					        recPckgLength = inputByte;
					        inputBaos.write(recPckgLength);
					        // if package is intact: next byte is package ID
					        inputByte = in.readByte();
					        recPckgID = inputByte;
					        inputBaos.write(recPckgID);
					        previousByte = recPckgID;
					        status = RECEIVED_CMD_WITHOUT_USERDATA;
					    } else {
					        Logger.warn(mname + "Sending negative ACK. Packet length too long.");
					        sendAck(ACK_NEGATIVE, (byte)0x00);
					        previousByte = inputByte;
					        status = RECEIVED_NULL;
					    }
					    break;
					case RECEIVED_CMD_WITHOUT_USERDATA: // package length and package ID have been received
					    boolean readErrorOccured = false;
					    for (byte i = 0; i < recPckgLength; i++) {
					        if (!removeZeroByteIfDelimiterSequence()) {
					            readErrorOccured = true;
					            break;
					        }
					        inputBaos.write(inputByte);
					        if (zeroDetected) {
					            zeroDetected = false;
					        } else {
					            previousByte = inputByte;
					        }
					        inputByte = in.readByte();
					    }// for
					    if (!removeZeroByteIfDelimiterSequence()) {
					        readErrorOccured = true;
					    }
					    if (readErrorOccured) {
					        Logger.debug("read error occured");
					    } else {
					        inputBaos.write(inputByte);
					        inputBaos.flush();
					        incomingData = inputBaos.toByteArray();
					        byte recPckgCsum = inputByte;

					        byte checksum = getCheckSum(incomingData);
					        if (checksum != recPckgCsum) {
					            Logger.warn(mname + "Sending negative ACK. Checksum NOK.");
					            sendAck(ACK_NEGATIVE, recPckgID);
					            previousByte = RECEIVED_NULL;
					            status = RECEIVED_NULL;
					        } else {
					            // Received command is OK
					            previousByte = RECEIVED_NULL;
					            // Acknowledge command first
					            sendAck(ACK_POSITIVE, recPckgID);
					            status = RECEIVED_CMD;
					            // Process the incoming command, recPckgCsum is also received
					            processIncomingCommand();
					            // Reset the status
					            status = RECEIVED_NULL;
					        }
					    }
					    break;
					default:
						Logger.error("20.run: Unknown state: " + status);
						status = RECEIVED_NULL;
						break;
				}
			} catch (Exception e) {
				DataLogger.INSTANCE.logException(e);
				status = RECEIVED_NULL;
			} catch (OutOfMemoryError e) {
				DataLogger.INSTANCE.logException(e);
				status = RECEIVED_NULL;
				Wcm.instance.setRunState(Wcm.STATE_RESTART);
			}
		} // while

	}

  /**
   * Method to send a command. This method is surrounded with a synchronized block, so it can be called multiple times
   * in parallel, but the actual write to the outputstream is done one at a time. Once it has been written to the serial
   * interface, the response is waited for on a semaphore.
   *
   * @param packageData
   * @return true if a positive acknowledge was received, otherwise false
   */
	public synchronized boolean sendCmd(byte[] packageData) {
		// wait for some before sending
		ClockUtils.pause(SEND_DELAY);

		boolean result = false;
		String cmdString = "";
		for (int i = 0; i < packageData.length; i++) {
			cmdString += HexConverter.byteToHexString(packageData[i]) + " ";
		}

		byte counter = CMD_SEND_RETRIES;

		packetId++;
		while (counter-- > 0) {
			// Set Package ID
			packageData[3] = packetId;

			// Add check sum
			packageData[packageData.length - 1] = getCheckSum(packageData);
			// receivedAck = false for this sending loop
			receivedAck = false;
			Logger.debug("20.sendCmd: " + cmdString);
			// get monitor of mutexWaitForAck to wake up waiting threads or wait for new ACKs with timeout
			synchronized (mutexWaitForAck) {
				// send package
				sendOut(packageData);

				// fetch ACK and package ID from incomingData[]
				// Wait for ACK for at most 2 s
				int retries = ACK_TIMEOUT;
				while (receivedAck == false && retries > 0) {
					retries -= ACK_TIMEOUT_SLICE;
					try {
						mutexWaitForAck.wait(ACK_TIMEOUT_SLICE);
					} catch (InterruptedException e) {
						Logger.info("20.sendCmd: InterruptedException");
						DataLogger.INSTANCE.logException(e);
					}
				}// while
			}// synchronized

			if (!receivedAck) {
				Logger.error("20.sendCmd: Failed to receive the acknowledge in the given timeframe.");
				continue;
			}
			// the ack is kept before the reader is let go to overwrite incomingData
			final byte[] ack = incomingData;
			// check received ID with sent ID
			if (ack[2] != packetId) {
				synchronized (mutexWaitForAck) {
					mutexWaitForAck.notifyAll();
					continue;
				}
			}

			// allow other waiting thread access to acknowledge data
			synchronized (mutexWaitForAck) {
				mutexWaitForAck.notifyAll();
			}

			// check if ack was "ok"
			if (ack[3] == ACK_POSITIVE) {
				result = true;
				break;
			}// if
		}
		if (!receivedAck) {
			FFSLogger.error("20.sendCmd: Failed to receive the acknowledge at all for command: " + cmdString);
		}

		return result;
	}

  /**
   * Method to send an Illegal Command to the MCU.
   */
	public void sendIllegalCommand(byte id) {

		// Prepare ACK package
		Logger.error("20.processIncomingCommand: Sending illegal command.");
		byte cmd[];
		cmd = createPackage(2);
		cmd[CMD_ID_OFFSET] = IND_ILLEGAL_COMMAND;
		cmd[CMD_ID_OFFSET + 1] = id;
		sendCmd(cmd);
	}

  /**
   * Method to calculate the checksum of a certain command, the sum of all bytes, except the last one (checksum itself).
   * The result has to be stored in the last byte.
   */
	private byte getCheckSum(byte[] packageData) {
		byte checksum = 0;

		for (byte i = 0; i < packageData.length - 1; i++) {
			checksum += packageData[i];
		}
		return checksum;
	}

  /**
   * Method called within the thread to process an incomming command from the MCU by passing it to the
   * CommandInterpreter.
   */
	private void processIncomingCommand() {
		Logger.debug("Process command");
		String s = "";
		for (int i = 0; i < incomingData.length; i++) {
			s += HexConverter.byteToHexString(incomingData[i]) + " ";
		}
		Logger.debug("Data: " + s);
		// Command received
		// Actual command extracted in CommandInterpreter
		CommandInterpreter.INSTANCE.receivedPackage(incomingData);
		status = RECEIVED_NULL;
	}

  /**
   * Method that checks wheter a sequence of delimiters has been received and removes null bytes in this case.
   *
   */
	private boolean removeZeroByteIfDelimiterSequence() throws IOException {
		if (inputByte == CMD_DELIMITER && previousByte == CMD_DELIMITER) {
			byte zeroByte = in.readByte();
			if (zeroByte != 0) {
				Logger.warn("20.removeZeroByteIfDelimiterSequence: Sending negative ACK. Packet was interrupted by another");
				sendAck(ACK_NEGATIVE, recPckgID);
				// restart reception with our zeroByte read as new inputByte
				if (zeroByte <= CMD_MAX_LENGTH) {
					recPckgLength = zeroByte;
					inputByte = in.readByte();
					recPckgID = inputByte;
					previousByte = recPckgID;
					inputBaos.reset();
					inputBaos.write(CMD_DELIMITER);
					inputBaos.write(CMD_DELIMITER);
					inputBaos.write(recPckgLength);
					inputBaos.write(recPckgID);

					status = RECEIVED_CMD_WITHOUT_USERDATA;
				} else {
					// remember our inputByte is lost, store it as previous
					previousByte = inputByte;
					status = RECEIVED_NULL;
				}
				return false;
			} else {
				previousByte = zeroByte;
				zeroDetected = true;
			}
		} else if (inputByte == ACK_DELIMITER && previousByte == ACK_DELIMITER) {
			byte zeroByte = in.readByte();
			if (zeroByte != 0) {
				Logger.warn("20.removeZeroByteIfDelimiterSequence: Sending negative ACK. Packet was interrupted by another");
				sendAck(ACK_NEGATIVE, recPckgID);
				// restart reception as acknowledge with our zeroByte read as ACK byte
				inputBaos.reset();
				inputBaos.write(ACK_DELIMITER);
				inputBaos.write(ACK_DELIMITER);

				inputBaos.write(zeroByte);

				inputByte = in.readByte();
				inputBaos.write(inputByte);
				inputBaos.flush();
				incomingData = inputBaos.toByteArray();
				previousByte = RECEIVED_NULL;
				status = RECEIVED_ACK;

				// get monitor of mutexWaitForAck to wake up waiting threads
				// or wait for new ACKs with timeout
				synchronized (mutexWaitForAck) {
					receivedAck = true;
					// Notify potential threads waiting for ACK.
					mutexWaitForAck.notifyAll();
					// Wait for at most 2s for another thread receiving the ack
					try {
						mutexWaitForAck.wait(ACK_TIMEOUT);
					} catch (InterruptedException e) {
						Logger.info("20.removeZeroByteIfDelimiterSequence: InterruptedException");
						DataLogger.INSTANCE.logException(e);
					}
				}
				status = RECEIVED_NULL;
				return false;
			} else {
				previousByte = zeroByte;
				zeroDetected = true;
			}// if
		}// if
		 // Everything ok
		 return true;
	}

  /**
   * Method to send back an ACK.
   */
	private void sendAck(byte ackType, byte id) {
		acknowledge[2] = id;
		acknowledge[3] = ackType;
		sendOut(acknowledge);
	}

  /**
   * Method to send out bytes over the serial interface. Since the synchronized block is inside this method, it can be
   * called from multiple threads in parallel.
   */
	private void sendOut(byte[] packageData) {
		String mname = "20.sendOut: ";
		synchronized (out) {
			outputBaos.reset();
			int ackDelimiter = 0;
			int cmdDelimiter = 0;
			try {
				// write control sequence
				outputBaos.write(packageData[0]);
				outputBaos.write(packageData[1]);

				// go through package data
				for (int i = 2; i < packageData.length; i++) {
					outputBaos.write(packageData[i]);

					// escape pairwise occurrences of delimiter characters by putting a zero byte
					// after the second of two delimiters.
					if (packageData[i] == CMD_DELIMITER) {
						cmdDelimiter++;
						ackDelimiter = 0;
						if (cmdDelimiter == 2) {
							outputBaos.write(0);
							cmdDelimiter = 0;
						}
					} else if (packageData[i] == ACK_DELIMITER) {
						ackDelimiter++;
						cmdDelimiter = 0;
						if (ackDelimiter == 2) {
							outputBaos.write(0);
							ackDelimiter = 0;
						}
					} else {
						cmdDelimiter = 0;
						ackDelimiter = 0;
					}
				}

				out.write(outputBaos.toByteArray());
				out.flush();
			} catch (IOException e) {
				Logger.error("20.sendOut: Error during send out: " + e);
				if (!Wcm.instance.isInShutDownPreparation()) {
					DataLogger.INSTANCE.logException(e);
				}
			}
		}
	}

    /**
     * Sets the timeout for the acknowledge message. This method is synchronized to prevent the execution in parallel
     * with other commands.
     * 
     * @param ackTO -
     *          timeout for acknowledge messages between 1 and 255
     * @return true if the command was positively acknowledged, otherwise false
     */
	synchronized boolean configureSerialInterface(short ackTO) {
		Logger.debug("20.configureSerialInterface: ackTO = " + ackTO);
		if (ackTO < 1 || ackTO > 255) {
			throw new IllegalArgumentException("20.configureSerialInterface: ackTO " + ackTO);
		}
		byte[] cmdBytes = INSTANCE.createPackage(2);
		cmdBytes[CMD_ID_OFFSET] = REQ_CONFIGURE_SERIAL_INTERFACE;
		cmdBytes[CMD_ID_OFFSET + 1] = (byte)ackTO;
		return INSTANCE.sendCmd(cmdBytes);
	}

  /**
   * Method to close the serial connection.
   */
	public void close() {
		Logger.info("20Trying to close the serial connection.");
		Logger.debug("20[" + CONN_NAME + "]");
		if (in != null) {
			try {
				in.close();
				Logger.info("20.close: InputStream closed.");
			} catch (IOException e) {
				Logger.error("20.close: InputStream can't be closed!", e);
			}
		}
		if (out != null) {
			try {
				out.close();
				Logger.info("20.close: OutputStream closed.");
			} catch (IOException e) {
				Logger.error("20.close: OutputStream can't be closed!", e);
			}
		}
		if (con != null) {
			try {
				con.close();
				Logger.info("20.close: Connection closed.");
			} catch (IOException e) {
				Logger.error("20.close: Connection can't be closed!", e);
			}
		}
	}

} // END

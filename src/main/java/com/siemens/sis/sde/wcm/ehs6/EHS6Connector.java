package com.siemens.sis.sde.wcm.ehs6;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandFailedException;
import com.galsatia.io.ATCommandListener;
import com.galsatia.io.ATCommandResponseListener;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.mcu.CommonConstants;
import com.siemens.sis.sde.wcm.midlet.Wcm;
import com.siemens.sis.sde.wcm.net.NetManager;
import com.siemens.sis.sde.wcm.sim.SIMManager;
import com.siemens.sis.sde.wcm.sms.SMSManager;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.StringBufferPool;

import java.io.IOException;
import java.util.Vector;

/**
 * This singleton class provides an interface to the EHS6 Module. From here, all communication with this module. All
 * received URCs are treated by this class.
 */
public final class EHS6Connector implements ATCommandListener, Runnable {
    /**
     * Response.
     */
    private static final String RESPONSE_OK = "OK\r\n";
    public static boolean replyOK(String replyStr) {
        if (replyStr != null && replyStr.endsWith(RESPONSE_OK)) {
            return true;
        } else {
            Logger.warn("32.replyOK: " + replyStr);
            return false;
        }
    }

    private static final String SMS_SEND = "AT+CMGS=";
    private static final String POWER_OFF = "AT^SMSO";
    private static final String RESET_CMD = "AT+CFUN=";

    private static final String PWR_CYCLIC_SLEEP_CMD = "AT^SPOW=";
    private static final String RESET_NET_MODE = "1,1";
    private static final String RESET_AP_MODE = "4,1";

    private static final String SMS_WRITE_TO_MEMORY = "AT+CMGW=";

    // URCs
    private static final String URC_CALA = "+CALA";

    private static final String URC_CGREG = "+CGREG";
    private static final String URC_CIEV_BATTCHG = "+CIEV: battchg";
    private static final String URC_CIEV_RSSI = "+CIEV: rssi";

    private static final String URC_CMTI = "+CMTI";
    private static final String URC_CREG = "+CREG";

    private static final String URC_NO_CARRIER = "NO CARRIER";

    private static final String URC_SBC = "^SBC";

    private static final String URC_SCKS = "^SCKS";
    private static final String URC_SCPOL = "^SCPOL";
    private static final String URC_SCTM = "^SCTM_";
    private static final String URC_SMGO = "^SMGO:";
    private static final String URC_SSIM_READY = "^SSIM READY";
    private static final String URC_SSTN = "^SSTN";
    private static final String URC_SYSSTART = "^SYSSTART";
    private static final String URC_SYSLOADING = "^SYSLOADING";
    private static final String URC_PBREADY = "+PBREADY";
    private static final String VERBOSE_ERRORS_CMD = "AT+CMEE=2";
    public static final String QUERY_REGSTATUS = "AT+COPS?";

    private static final boolean WITH_CSD = true;
    private static final boolean WITHOUT_CSD = false;

    private static final String PARAM_PWR_MODE = "PWR_CSMode";
    private static final String PARAM_PWR_TIMEOUT = "PWR_CSTimeout";
    private static final String PARAM_PWR_AWAKE = "PWR_CSAwake";

    // firmware information
    private static final String EHS6_FW_INFO = "ATI1";
    // midlet information
    private static final String EHS6_MIDLET_INFO = "AT^SJAM=4";

    /**
     * Single instance.
     */
    public static final EHS6Connector INSTANCE = new EHS6Connector();

    private static final String CONFIGURATION_EXTENDED_SETTINGS = "AT^SCFG=";
    /**
     * Log into ASC1.
     */
    public static final byte SYSTEM_OUTPUT_ASC1 = 1;
    /**
     * Log into FileSystem. Note: File size and name are passed as separate parameters.
     */
    public static final byte SYSTEM_OUTPUT_FILE = 2;
    /**
     * No log is generated.
     */
    public static final byte SYSTEM_OUTPUT_NULL = 3;
    /**
     * Messages are sent through USB.
     */
    public static final byte SYSTEM_OUTPUT_USB = 4;
    /**
     * Messages are sent through USB1.
     */
    public static final byte SYSTEM_OUTPUT_USB1 = 5;
    public static final byte SYSTEM_OUTPUT_USB3 = 6;
    public static final char LINE_DELIMITER = '\r';
    public static final char CR = '\r';
    /**
     * State of ATParser.
     */
    private boolean atParserAvailable;
    /**
     * Blocking version of ATParser.
     */
    private ATCommand atParser;
    /**
     * Non blocking version of ATParser.
     */
    private ATCommand atParserNonBlocking;

    /**
     * ATCommandResponseListener which is actually using last atParserNonBlocking . Used to check that only one listener
     * at a time may use AT Parser Non-Blocking.
     */
    private ATCommandResponseListener atParserNonBlockingInUse = null;
    /**
     * Set to stop the processing of URCs.
     */
    private boolean interruptURCprocessing;
    /**
     * Used as mutex for non blocking ATParser.
     */
    private final Object mutexNonBlockingATParser;
    /**
     * Used as mutex for URC event communication.
     */
    private final Object mutexURCEvent;
    /**
     * Queue of URCs to be treated.
     */
    private Vector queue = null;
    /**
     * Used as mutex for general ATParsers communication.
     */
    private final Object atParserMutex;
    /**
     * Information for giving control on AT Parser Non-Blocking to an external entity.
     */
    private boolean releaseATParserAfterUsage;

    /**
     * Thread handling queue of URCs.
     */
    private Thread connectorThread;

    private EHS6Connector() {
        Logger.info("32.<ctor>: START");
        // Initializing some stuff
        queue = new Vector(5);
        mutexNonBlockingATParser = new Object();
        mutexURCEvent = new Object();
        interruptURCprocessing = false;
        atParserMutex = new Object();
        atParserAvailable = false;
        releaseATParserAfterUsage = true;

        Logger.info("32.<ctor>: END");
    }

    /**
     * Initialize the connector, opens the blocking AT parser and starts the URC thread.
     */
    public void init() {
        Logger.info("32.<init>: START");
        try {
            atParser = new ATCommand(false);
            atParser.addListener(this);
            atParserNonBlocking = null;
        } catch (IllegalStateException e) {
            Logger.error("32.<init>: ", e);
        } catch (ATCommandFailedException e) {
            Logger.error("32.<init>: ", e);
        }
        atParserAvailable = true;
        releaseATParserAfterUsage = true;

        connectorThread = new Thread(this, getClass().getName());
        connectorThread.start();
        Logger.info("32.<init>: END");
    }

    public void ATEvent(String urc) {
        // FIXME: Remove all System.out.println() at the end of the development
        System.out.println("URC : " + urc);
        Logger.info("32.ATEvent: URC received - " + urc);
        queue.addElement(urc);
        synchronized (mutexURCEvent) {
            mutexURCEvent.notifyAll();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galsatia.io.ATCommandListener#CONNChanged(boolean)
     */
    public void CONNChanged(boolean state) {
        Logger.info("32.CONNChanged: state=" + state);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galsatia.io.ATCommandListener#DCDChanged(boolean)
     */
    public void DCDChanged(boolean state) {
        Logger.info("32.DCDChanged: state=" + state);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galsatia.io.ATCommandListener#DSRChanged(boolean)
     */
    public void DSRChanged(boolean state) {
        Logger.info("32.DSRChanged: state=" + state);
    }

    /**
     * Gets the non blocking atParser.
     * 
     * @param releaseATParserAfterUsage
     *            Indicates if the ATParser can be released after the usage or not.
     * @return The ATParser non blocking, or null if the ATParser is currently busy and can't be taken.
     */
    public ATCommand getNonBlockingATParser(boolean releaseATParserAfterUsage) {
        synchronized (atParserMutex) {
            if (!atParserAvailable) {
                Logger.warn("32.getNonBlockingATParser: AT parser already taken!");
                // The AT parser is already in use: Return null.
                return null;
            }
            if (atParserNonBlocking == null) {
                Logger.memory();
                Logger.info("32.getNonBlockingATParser: Creating new ATCommand.");
                try {
                    atParserNonBlocking = new ATCommand(true);
                } catch (IllegalStateException e) {
                    Logger.error("32.getNonBlockingATParser: ", e);
                } catch (ATCommandFailedException e) {
                    Logger.error("32.getNonBlockingATParser: ", e);
                }
                if (atParserNonBlocking == null) {
                    // Not created: the parser stays available.
                    return null;
                }
            }
            // Take the connection.
            atParserAvailable = false;
            this.releaseATParserAfterUsage = releaseATParserAfterUsage;
            Logger.info("32.getNonBlockingATParser: Giving control on the ATParser-NonBlocking to AySnapOnManager.");
            return atParserNonBlocking;
        }
    }

    public boolean isAtParserAvailable() {
        return atParserAvailable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galsatia.io.ATCommandListener#RINGChanged(boolean)
     */
    public void RINGChanged(boolean state) {
        Logger.info("32.RINGChanged: RING changed state is " + state);
    }

    /**
     * Starts the main loop of the connector.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        String mname = "32.run: ";
        Logger.info(mname + "START Thread.");

        // Send AT command to have the EHS6 sending verbose errors
        INSTANCE.sendATCmd(VERBOSE_ERRORS_CMD + "\r");

        // Loop forever unless an InterruptedException is thrown or the
        // URC processing is interrupted.
        while (true) {
            Logger.memory();
            try {
                Logger.debug(mname + "Start processing URC. Queue size is "
                        + queue.size());
                Logger.debug(mname + "interruptURCprocessing = "
                        + interruptURCprocessing);
                // Process queued URCs, otherwise wait for new ones
                if (!queue.isEmpty() && !interruptURCprocessing) {

                    // Dequeue the oldest URC from the queue
                    // and see which type we've got...
                    String urc = (String) queue.firstElement();
                    queue.removeElementAt(0);

                    if (null != urc) {
                        if (urc.indexOf(URC_SYSSTART) != -1) {
                            NetManager.INSTANCE.onStartupReasonEvent(urc);
                        } else if (urc.indexOf(URC_NO_CARRIER) != -1) {
                            NetManager.INSTANCE.onNoCarrier(urc);
                        } else if (urc.indexOf(URC_CREG) != -1) {
                            NetManager.INSTANCE.onRegistration(urc);
                        } else if (urc.indexOf(URC_CIEV_RSSI) != -1) {
                            NetManager.INSTANCE.onSignal(urc);
                        } else if (urc.indexOf(URC_CGREG) != -1) {
                            NetManager.INSTANCE.onGprsStatus(urc);
                        } else if (urc.indexOf(URC_CMTI) != -1) {
                            System.out.println("SMS receieved");
                            // Ignore SMS events while preparing the shutdown
                            if (!Wcm.instance.isInShutDownPreparation()) {
                                SMSManager.INSTANCE.onNewSMSEvent(urc);
                            }
                        } else if (urc.indexOf(URC_SMGO) != -1) {
                            // Ignore SMS events while preparing the shutdown
                            if (!Wcm.instance.isInShutDownPreparation()) {
                                SMSManager.INSTANCE.onSMSBufferOverflow(urc);
                            }
                        } else if (urc.indexOf(URC_SCKS) != -1) {
                            SIMManager.INSTANCE.onSIMStatusEvent(urc);
                        } else if (urc.indexOf(URC_SSIM_READY) != -1) {
                            SIMManager.INSTANCE.onSIMReadyEvent(urc);
                        } else if (urc.indexOf(URC_SSTN) != -1) {
                            SIMManager.INSTANCE.onSATEvent(urc);
                        } else if (urc.indexOf(URC_CALA) != -1) {
                            // Ignore
                        } else if (urc.indexOf(URC_SBC) != -1) {
                            // Ignore
                        } else if (urc.indexOf(URC_SCTM) != -1) {
                            // ignore
                        } else if (urc.indexOf(URC_CIEV_BATTCHG) != -1) {
                            // ignore
                        } else if (urc.indexOf(URC_SCPOL) != -1) {
                            // ignore
                        } else if (urc.indexOf(URC_PBREADY) != -1) {
                            NetManager.INSTANCE.onPBReady();
                        } else {
                            // Unknown URC: ignored
                        }

                        urc = null;
                    }

                } else {
                    if (!interruptURCprocessing) {
                        synchronized (mutexURCEvent) {
                            // checked again under the mutex, so a URC queued since is not missed
                            if (queue.isEmpty() && !interruptURCprocessing) {
                                mutexURCEvent.wait();
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                DataLogger.INSTANCE.logException(e);
            } catch (OutOfMemoryError e) {
                DataLogger.INSTANCE.logException(e);
            }
        }
    }

    /**
     * Sets the interruptURCprocessing flag to "true".
     */
    void interruptURCprocessing() {
        Logger.debug("32.interruptURCprocessing: ");
        interruptURCprocessing = true;
        synchronized (mutexURCEvent) {
            mutexURCEvent.notifyAll();
        }
    }

    /**
     * Used to release the non blocking AT Parser
     * @param listener 
     */
    void releaseNonBlockingATParser(ATCommandResponseListener listener) {
        synchronized (mutexNonBlockingATParser) {
            Logger.debug("32.releaseNonBlockingATParser: listener="
                    + listener);
            if (listener == atParserNonBlockingInUse) {
                // Only the current non blocking user should be able to release
                // the non blocking ATParser
                // releaseATParserAfterUsage might be true or depend on user
                // value
                synchronized (atParserMutex) {
                    if (this.releaseATParserAfterUsage) {
                        try {
                            if (null != atParserNonBlocking) {
                                atParserNonBlocking.release();
                            }
                            atParserNonBlocking = null;
                        } catch (IOException e) {
                            DataLogger.INSTANCE.logException(e);
                        }
                    }
                    atParserAvailable = true;
                }
                atParserNonBlockingInUse = null;
                // Notify all waiting threads that the non blocking AT Parser is
                // now available
                mutexNonBlockingATParser.notifyAll();
            }
        }
    }

    /**
     * Registers the non blocking AT Parser for exclusive use
     * @param listener 
     */
    void reserveNonBlockingATParser(ATCommandResponseListener listener) {
        synchronized (mutexNonBlockingATParser) {
            Logger.debug("32.reserveNonBlockingATParser: listener="
                    + listener);
            while (atParserNonBlockingInUse != null
                    || atParserNonBlockingInUse == listener) {
                // Wait for atParserNonBlocking to be available
                try {
                    // Wait until the AT parser is available for exclusive use
                    mutexNonBlockingATParser.wait();
                } catch (InterruptedException e) {
                    Logger.info("32.sendATCmd: InterruptedException");
                }
            }
            // Reserve the non-blocking AT parser
            atParserNonBlockingInUse = listener;
        }
    }

    /**
     * Saves an SMS into internal memory. It is a synchronous function.
     * 
     * @param msisdn
     *            MSISDN
     * @param text
     *            Text of the SMS
     * @return the index of the msg in EHS6 memory, -1 if an error occured.
     */
    public synchronized int saveSMS(String msisdn, String text) {
        Logger.debug("32.saveSMS: msisdn= " + msisdn + "text=" + text);
        StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
        String reply = null;
        try {
            sb.append(SMS_WRITE_TO_MEMORY);
            sb.append(msisdn);
            sb.append(LINE_DELIMITER);

            reply = atParser.send(sb.toString());
            sb.setLength(0);
            if (reply.indexOf(CommonConstants.PROMPT) < 0) {
                // No prompt is returned then error
                StringBufferPool.INSTANCE.returnBuffer(sb);
                Logger.warn("32.saveSMS: SMS saving failed, no prompt received");
                reply = null;
                return -1;
            }
            sb.append(text).append(CommonConstants.CTRL_Z).append(LINE_DELIMITER);
            reply = atParser.send(sb.toString());
        } catch (Exception e) {
            DataLogger.INSTANCE.logException(e);
        }
        StringBufferPool.INSTANCE.returnBuffer(sb);
        if (reply == null) {
            Logger.warn("32.saveSMS: AT reply is null. Not normal behaviour");
            return -1;
        } else if (replyOK(reply)) {
            int index = -1;
            int i = reply.indexOf(':');
            int j = reply.indexOf('\n', i);
            String sIndex = "";
            if (i > -1 && j > -1 && i < j) {
                sIndex = reply.substring(i + 1, j).trim();
                try {
                    index = Integer.parseInt(sIndex);
                } catch (Exception e) {
                    DataLogger.INSTANCE.logException(e);
                }
            }
            reply = null;
            sIndex = null;
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Powers off the EHS6.
     */
    public synchronized void powerOff() {
        Logger.debug("32.powerOff()");
        sendATCmd(POWER_OFF + LINE_DELIMITER);
    }

    /**
     * Resets the EHS6. Reboot of EHS6.
     */
    public synchronized void reset() {
        Logger.debug("32.reset()");
        sendATCmd(RESET_CMD + (NetManager.INSTANCE.airplaneMode ? RESET_AP_MODE: RESET_NET_MODE) + LINE_DELIMITER);
    }

    /**
     * Sends an AT command and returns the response. It is synchronous: the thread is blocked until the response
     * arrives.
     * 
     * @param cmd
     *            AT command
     * @return The reply, not parsed
     */
    public synchronized String sendATCmd(String cmd) {
        Logger.debug("32.sendATCmd(" + cmd + ")");
        String result;
        try {
            result = atParser.send(cmd);
            Logger.debug("32.sendATCmd: => " + result);
            return result;
        } catch (IllegalStateException e) {
            DataLogger.INSTANCE.logException(e);
        } catch (IllegalArgumentException e) {
            DataLogger.INSTANCE.logException(e);
        } catch (ATCommandFailedException e) {
            DataLogger.INSTANCE.logException(e);
        }
        return null;
    }

    /**
     * Sends an AT command and returns the response. It is asynchronous: the thread is not blocked; a listener has to
     * get the response later.
     * 
     * Before a new non-blocking parser is created, the free memory is checked.
     * 
     * @param cmd
     *            AT command
     * @param listener
     *            object that will get the response
     * @return true, if it was possible to send the AT command, false otherwise (OOM).
     */
    synchronized boolean sendATCmd(String cmd,
            ATCommandResponseListener listener) {
        String mname = "32.sendATCmd: ";
        Logger.debug(mname + "=> " + cmd + ". Listener is "
                + listener.getClass().getName());
        if (listener == atParserNonBlockingInUse && atParserNonBlocking == null) {
            Logger.memory();
            // Check if we have enough heap left.
            boolean skipCmd = false;
            Logger.info(mname + Runtime.getRuntime().freeMemory());
            if (Runtime.getRuntime().freeMemory() < 25000) {
                try {
                    // At least sleep for some more seconds now.
                    Logger.info(mname
                            + "Not enough memory for new ATCommand. Sleep 7s.");
                    Thread.sleep(7000L);
                } catch (InterruptedException e) {
                    DataLogger.INSTANCE.logException(e);
                }
                Logger.info(mname + Runtime.getRuntime().freeMemory());
                // Check again
                if (Runtime.getRuntime().freeMemory() < 25000) {
                    Logger.memory();
                    byte runs = 10;
                    while (runs > 0 && Runtime.getRuntime().freeMemory() < 25000) {
                        try {
                            Logger
                                    .info(mname
                                            + "Not enough memory for new ATCommand. Sleep 3s.");
                            Thread.sleep(3000L);
                            Logger.memory();
                            runs--;
                        } catch (InterruptedException e) {
                            DataLogger.INSTANCE.logException(e);
                        }
                    }
                    // Check one last time
                    Logger.info(mname + Runtime.getRuntime().freeMemory());
                    if (Runtime.getRuntime().freeMemory() < 25000) {
                        skipCmd = true;
                    }
                }
            }
            if (skipCmd) {
                Logger
                        .warn(mname
                                + "Not enough memory to create the ATCommand.");
            } else {
                try {
                    Logger.info(mname + "Creating new ATCommand.");
                    atParserNonBlocking = new ATCommand(true);
                } catch (IllegalStateException e) {
                    DataLogger.INSTANCE.logException(e);
                } catch (ATCommandFailedException e) {
                    DataLogger.INSTANCE.logException(e);
                }
            }
        }
        if (atParserNonBlocking == null) {
            Logger.warn(mname + "ATCommand not created. Cmd to be sent canceled.");
            return false;
        } else {
            try {
                Logger.info(mname + "Sending command to EHS6 using 2nd ATCommand.");
                atParserNonBlocking.send(cmd,
                        listener);
            } catch (Exception e) {
                DataLogger.INSTANCE.logException(e);
            }
        }
        return true;
    }

    /**
     * Sends an SMS. It is synchronous: the thread is blocked until the response arrives.
     * 
     * @param msisdn
     *            MSISDN
     * @param text
     *            SMS content
     * 
     * @return true, if the SMS was sent correctly, false otherwise.
     */
    public synchronized boolean sendSMS(String msisdn, String text) {
        Logger.debug("32.sendSMS()");
        StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
        try {
            sb.append(SMS_SEND);
            sb.append('\"').append(msisdn).append('\"').append(LINE_DELIMITER);

            String reply = atParser.send(sb.toString());
            sb.setLength(0);
            if (reply.indexOf(CommonConstants.PROMPT) < 0) {
                // No prompt is returned then error
                Logger.warn("32.sendSMS: SMS sending failed, no prompt received");
                StringBufferPool.INSTANCE.returnBuffer(sb);
                return false;
            }
            sb.append(text).append(CommonConstants.CTRL_Z).append(LINE_DELIMITER);
            reply = atParser.send(sb.toString());
            StringBufferPool.INSTANCE.returnBuffer(sb);
            if (reply.indexOf(RESPONSE_OK) == -1) {
                return false;
            }
        } catch (Exception e) {
            StringBufferPool.INSTANCE.returnBuffer(sb);
            DataLogger.INSTANCE.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Sets system output log.
     * 
     * @param output
     *            one of <code>SYSTEM_OUTPUT_ASC1</code>, <code>SYSTEM_OUTPUT_FILE</code>,
     *            <code>SYSTEM_OUTPUT_NULL</code>, <code>SYSTEM_OUTPUT_USB</code>, <code>SYSTEM_OUTPUT_USB1</code>
     *            or <code>SYSTEM_OUTPUT_USB3</code>.
     * @param size
     *            File size for <code>SYSTEM_OUTPUT_FILE</code>.
     * @param filename
     *            File name for <code>SYSTEM_OUTPUT_FILE</code>.
     * @return true if output was set or not.
     */
    public boolean setSysOutput(byte output, int size, String filename) {
        Logger.debug("31.setSysOutput: output=" + output + " size=" + size
                + " filename=" + filename);
        StringBuffer sb = null;
        String reply;

        switch (output) {
        case SYSTEM_OUTPUT_ASC1:
            reply = INSTANCE
                    .sendATCmd(CONFIGURATION_EXTENDED_SETTINGS + "\"Userware/Stdout\",\"ASC1\"\r");
            break;

        case SYSTEM_OUTPUT_FILE:
            sb = StringBufferPool.INSTANCE.getBuffer();
            sb.append(CONFIGURATION_EXTENDED_SETTINGS);
            sb.append("\"Userware/Stdout\",\"FILE\",\"");
            sb.append(size);
            sb.append("\",\"");
            sb.append(filename);
            sb.append("\",\"buffered\"");
            sb.append(LINE_DELIMITER);
            reply = INSTANCE.sendATCmd(sb.toString());
            StringBufferPool.INSTANCE.returnBuffer(sb);
            break;

        case SYSTEM_OUTPUT_NULL:
            reply = INSTANCE
                    .sendATCmd(CONFIGURATION_EXTENDED_SETTINGS + "\"Userware/Stdout\",\"NULL\"\r");
            break;

        case SYSTEM_OUTPUT_USB:
            reply = INSTANCE
                    .sendATCmd(CONFIGURATION_EXTENDED_SETTINGS + "\"Userware/Stdout\",\"USB\"\r");
            break;

        case SYSTEM_OUTPUT_USB1:
            reply = INSTANCE
                    .sendATCmd(CONFIGURATION_EXTENDED_SETTINGS + "\"Userware/Stdout\",\"USB1\"\r");
            break;

        case SYSTEM_OUTPUT_USB3:
            reply = INSTANCE
                    .sendATCmd(CONFIGURATION_EXTENDED_SETTINGS + "\"Userware/Stdout\",\"USB3\"\r");
            break;

        default:
            throw new IllegalArgumentException("31.setSysOutput: output= " + output);
        }

        return replyOK(reply);
    }

    /**
     * Configures the power saving mode (AT^SPOW): 1,0,0 or 2,timeout,awake.
     */
    public synchronized void configurePowerMode() {
        Logger.debug("32.configurePowerMode()");
        StringBuffer sbCmd = new StringBuffer(PWR_CYCLIC_SLEEP_CMD);
        int mode = ConfigurationManager.INSTANCE.getIntegerValue(PARAM_PWR_MODE);
        Logger.debug("32.configurePowerMode - mode: " + mode);
        if (mode == 1) {
            sbCmd.append("1,0,0");
            sbCmd.append(LINE_DELIMITER);
            String response = INSTANCE.sendATCmd(sbCmd.toString());
            Logger.debug("32.configurePowerMode - response: " + response);
        } else if (mode == 2) {
            int timeout = ConfigurationManager.INSTANCE.getIntegerValue(PARAM_PWR_TIMEOUT);
            int awake = ConfigurationManager.INSTANCE.getIntegerValue(PARAM_PWR_AWAKE);
            Logger.debug("32.configurePowerMode - timeout, awake: " + timeout + ", " + awake);
            if (timeout > 2 && timeout < 65536 && awake > 2 && awake < 256) {
                sbCmd.append("2,");
                sbCmd.append(timeout);
                sbCmd.append(",");
                sbCmd.append(awake);
                sbCmd.append(LINE_DELIMITER);
                String response = INSTANCE.sendATCmd(sbCmd.toString());  
                Logger.debug("32.configurePowerMode - response: " + response);              
            } else {
                Logger.error("32.configurePowerMode - wrong configuration: " + mode + ", " + timeout + ", " + awake);
            }
        } else {
            Logger.error("32.configurePowerMode - wrong mode: " + mode);
        }
    }

    /**
     * Release AT connections (blocking and non blocking)
     */
    public synchronized void releaseATConnections() {
        Logger.debug("32.releaseATConnections()");
        String logMessage = "";
        
        if (null != atParser) {

            atParser.removeListener(this);
            try {
                atParser.release();
                logMessage = "32.close: ATCommand connection released.";
            } catch (IllegalStateException e) {
                logMessage = "32.close: Can't release ATCommand connection!";
            } catch (IOException e) {
                logMessage = "32.close: Can't release ATCommand connection!";
            } finally {
                Logger.debug(logMessage);
            }

        }

        if (null != atParserNonBlocking) {

            atParserNonBlocking.removeListener(this);
            try {
                atParserNonBlocking.release();
                logMessage = "32.close: NB ATCommand connection released.";
            } catch (IllegalStateException e) {
                logMessage = "32.close: Can't release ATCommand connection!";
            } catch (IOException e) {
                logMessage = "32.close: Can't release ATCommand connection!";
            } finally {
                Logger.debug(logMessage);
            }

        }
    }
    
    /**
     * Queries the EHS6 firmware version and the installed MIDlets.
     */
    public synchronized void modemInfo() {
        Logger.debug("32.modemInfo: FW version\n\r");
        INSTANCE.sendATCmd(EHS6_FW_INFO + "\r");
        Logger.debug("32.modemInfo: Installed Midlet(s)\n\r");
        INSTANCE.sendATCmd(EHS6_MIDLET_INFO + "\r");
    }
    
    /**
     * Stops the URC processing and releases the AT connections.
     */
    public void close() {
        interruptURCprocessing();
        releaseATConnections();       
    }
}

package com.siemens.sis.sde.wcm.sms;

import com.galsatia.io.ATStringConverter;
import com.siemens.sis.sde.wcm.command.CommandInterpreter;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.mcu.CommonConstants;
import com.siemens.sis.sde.wcm.mcu.HexConverter;
import com.siemens.sis.sde.wcm.midlet.Wcm;
import com.siemens.sis.sde.wcm.net.NetManager;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.StringBufferPool;

import java.util.Date;
import java.util.Vector;

/**
 * This class is responsible for handling incoming and outgoing SMS. When a new
 * SMS is received its index is queued, the SMS is read in a separate thread
 * and its text is forwarded to the CommandInterpreter. <br> Outgoing SMS are
 * sent or saved through the EHS6 module.<br><code>
 * <pre>
 * AT+CPMS          ...message storage
 * AT+CMSS          ...send from storage
 * AT+CMGF          ...message format
 *
 * urc: +CMTI ...received sms with index
 * </pre></code>
 */
public final class SMSManager 
      implements Runnable{
    public static final SMSManager INSTANCE = new SMSManager();
    public static final int MAX_SMS_LEN = 160;    // Maximum number of characters that can be present in an SMS
    public static final byte MODE_PDU = 0;  // PDU mode
    public static final byte MODE_TEXT = 1; // TEXT mode
    // Places where an SMS can be stored:
    public static final byte SMS_STORAGE_SIM = 0;
    public static final byte SMS_STORAGE_EHS6 = 1;
    public static final byte SMS_STORAGE_BOTH = 2;
    private static final String SMS_READ_WITHOUT_CHANGE_STATUS = "AT^SMGR=";
    private static final String SMS_READ = "AT+CMGR=";
    private static final String SMS_SEND_FROM_STORAGE = "AT+CMSS=";
    private static final String SMS_SERVICE_CENTER = "AT+CSCA";
    private static final String SMS_STORAGE = "AT+CPMS";
    private static final String STATUS_REC = "REC"; // status of a received SMS in a read reply
    private static final String STATUS_STO = "STO"; // status of a stored SMS in a read reply
    private static final String SMS_URC_SETUP = "AT+CNMI=2,1\r";
    private static final String SMS_TEXT_MODE_SETUP = "AT+CMGF=1\r";
    private static final String SMS_DELETE = "AT+CMGD=";
    private Vector queue = null; // indexes of received messages waiting to be processed
    private byte smsStorage;
    private boolean isThreadAlive;

    private SMSManager() {
        super();
        this.queue = new Vector(5);
        Logger.info("29.<init>: START");
        isThreadAlive = false;
        Logger.info("29.<init>: END");
    }

    /**
     * This method should NOT be invoked by main thread. <br> Initializes
     * several stuff: <ul> <li> waits for +PBREADY<li> sets the SMS storage to
     * SMS_STORAGE_SIM</li> <li> sets the SMS service center if it
     * differs</li> <li> call memoryFull()</li> <li>set URC +CNMI to 2,1</li>
     * <li> set text mode AT+CMGF=1 </li> <li>deletes unread SMSs left in the
     * storage
     * </ul>
     */
    public void init() {
        Logger.info("29.init(): START");

        // Setup SMS storage.
        try {
            Logger.info("29.Waiting for +PBREADY");
            NetManager.INSTANCE.waitForPBReady();
            if (this.setSMSStorage(SMS_STORAGE_SIM) == false) {
                Logger.warn("29Unable to set SMS storage to SIMManager.");
            }
        }
        catch (Exception e) {
            DataLogger.INSTANCE.logException(e);
            return;
        }
        // Set 'SMS Service Center' according to the configuration file.
        String smsc = ConfigurationManager.INSTANCE.getStringValue("SMS_SMSC");
        this.setSMSServiceCenter(smsc);
        this.memoryFull();
        EHS6Connector.INSTANCE.sendATCmd(SMS_URC_SETUP);
        EHS6Connector.INSTANCE.sendATCmd(SMS_TEXT_MODE_SETUP);
        // delete the unread SMSs
       
        Vector unreadMessages = this.listMessagesFiltered(SMS.SMS_UNREAD);
        if (unreadMessages != null)
		{
		   System.out.println("Found unread messages");
		   for (int i = 0; i < unreadMessages.size(); i++) {
			   SMS sms = (SMS)unreadMessages.elementAt(i);
			   deleteSMS(sms.getIndex());
		   }
		       
		} else {
              System.out.println("No unread messages found");
		}
        Logger.info("29.init(): END");
    }

    /**
     * Used for deleting a specified SMS.
     * @param    index    SMS index
     * @return    true on success<br> false on
     * fail.
     */
    public boolean deleteSMS(int index) {
        Logger.debug(new StringBuffer("29.deleteSMS: Deleting SMS [").append(
              index).append("].").toString());
        String reply = "";
        StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
        sb.append(SMS_DELETE);
        sb.append(index);
        sb.append('\r');

        reply = EHS6Connector.INSTANCE.sendATCmd(sb.toString());
        StringBufferPool.INSTANCE.returnBuffer(sb);
        // Parse reply.
        return EHS6Connector.replyOK(reply);
    }

    /**
     * Reads the SMS service center address.
     * @return service center address as String or null on fail.
     */
    public String getSMSServiceCenter() {
        Logger.debug("29.getSMSServiceCenter: ");
        String reply = EHS6Connector.INSTANCE.sendATCmd("AT+CSCA?\r");
        if (EHS6Connector.replyOK(reply)) {
            // format: AT+CSCA? --> +CSCA: "<address>",145  OK
            int quote1 = reply.indexOf('"');
            int quote2 = reply.indexOf('"', quote1 + 1);
            return reply.substring(quote1 + 1, quote2);
        }
        return null;
    }

    /**
     * Sets the SMS service center address.
     * @param    sca    Service Center Address.
     * @return    true on success<br> false on fail.
     */
    public boolean setSMSServiceCenter(String sca) {
        Logger.debug(new StringBuffer("29.setSMSServiceCenter: ").append(sca).
              toString());
        boolean result = true;
        if (!sca.equals(getSMSServiceCenter())) { // Only if needed.
            String reply = EHS6Connector.INSTANCE.sendATCmd(
                  new StringBuffer().append(SMS_SERVICE_CENTER).append('=').append(
                        '\"').append(sca).append('\"').append('\r').toString());
            if (!EHS6Connector.replyOK(reply)) {
            	result = false;
            	DataLogger.INSTANCE.logConfigError(new StringBuffer().append(
                      "SMS_SMSC").append('=').append(sca).
                      toString());
            }
        }
        return result;
    }

    /**
     * Reads the status of the selected SMS storage.
     * @return    array of bytes, where:
     * <ul>
     * <li>the first byte represents the number of messages stored;
     * <li>the second byte represents the total space allocated for
     * stored messages.</li>
     * </ul>
     * or null in case of errors
     */
    public byte[] getSMSStorageStatus() {
        Logger.debug("29.getSMSStorageStatus: ");
        String storageName = "";
        switch (this.smsStorage) {
        case SMS_STORAGE_SIM:
            storageName = "SM";
            break;
        case SMS_STORAGE_EHS6:
            storageName = "ME";
            break;
        case SMS_STORAGE_BOTH:
            storageName = "MT";
            break;
        default:
            storageName = "MT";
        }
        String reply = EHS6Connector.INSTANCE.sendATCmd("AT+CPMS?\r");
        if (EHS6Connector.replyOK(reply)) {
            // format: AT+CPMS? --> +CPMS: "SM",1,30,"SM",1,30,"SM",1,30 OK
            int storeIndex = reply.indexOf(storageName);
            storageName = null;
            int comma1 = reply.indexOf(',', storeIndex);
            int comma2 = reply.indexOf(',', comma1 + 1);
            int comma3 = reply.indexOf(',', comma2 + 1);
            String sUsedSpace = reply.substring(comma1 + 1, comma2);
            String sTotalSpace = reply.substring(comma2 + 1, comma3);
            byte[] status = new byte[2];
            try {
                status[0] = Byte.parseByte(sUsedSpace);
                status[1] = Byte.parseByte(sTotalSpace);
            }
            catch (Exception e) {
                DataLogger.INSTANCE.logException(e);
            }
            sUsedSpace = null;
            sTotalSpace = null;
            return status;
        }
        storageName = null;
        return null;
    }

    /**
     * Reads a specified SMS, setting its status to read.
     * @param    index    SMS index
     * @return    SMS object
     */
    public SMS readSMS(byte index) {
        Logger.debug(new StringBuffer("29.readSMS: index=").append(index).
              toString());
        return readSMS(index, true);
    }

    /**
     * Thread's run(). <br> Reads and processes the queued received SMSs.
     */
    public void run() {
        String mname = "29.run: ";
        Logger.info(new StringBuffer(mname).append("START Thread.").toString());
        SMS sms = null;
        byte index = -1;
        while (!this.queue.isEmpty()) {
            try {
                isThreadAlive = true;
                Logger.memory();
                if (!this.queue.isEmpty()) {
                    if (Wcm.instance.isInShutDownPreparation()) {
                        Logger.info(
                              "29.run: Wcm in SHUTDOWN procedure. SMS(s) ignored.");
                        this.queue.removeAllElements();
                    }
                    else { // processing SMS required
                        Logger.debug(new StringBuffer(mname).append(
                              "Start processing SMS. Queue size is ").append(
                              this.queue.size()).toString());
                        Byte b = (Byte)this.queue.firstElement();
                        this.queue.removeElementAt(0);
                        index = b.byteValue();
                        b = null;
                        sms = this.readSMS(index, false);
                        if (sms == null) {
                            Logger.warn(new StringBuffer(mname).append(
                                  "SMS for given index ( ").append(index).append(
                                  " ) could not be read or SMS cell is empty.").
                                  toString());
                        }
                        else {
                            Logger.info(new StringBuffer(mname).append(
                                  "DATE   -->").append(sms.
                                  getDate()).append("<--").toString());
                            Logger.info(new StringBuffer(mname).append(
                                  "MSISDN -->").append(sms.
                                  getMSISDN()).append("<--").toString());
                            Logger.info(new StringBuffer(mname).append(
                                  "TEXT   -->").append(sms.
                                  getText()).append("<--").toString());
                            // Handle the message read.
                            this.messageReceived(sms);
                            sms = null;
                        }
                    }
                }
            }
            catch (Exception e) {
                DataLogger.INSTANCE.logException(e);
            }
            catch (OutOfMemoryError e) {
                DataLogger.INSTANCE.logException(e);
            }
        }
        Logger.info(new StringBuffer(mname).append("END Thread.").toString());
        isThreadAlive = false;
        Logger.memory();
    }

    /**
     * Saves a SMS to the storage. The storage space is checked first and the
     * SMS is not saved when the storage is almost full.
     * @param    msisdn        destination address
     * @param    text        message text
     * @return    stored memory index where the
     * SMS is stored<br> -1 if the SMS could not be saved
     */
    public int saveSMS(String msisdn, String text) {
        String mname = "29.saveSMS: ";
        Logger.debug(new StringBuffer(mname).append("msisdn=").append(msisdn).
              append(" text=").append(text).toString());

        if (msisdn == null) {
            Logger.warn(new StringBuffer(mname).append(
                  "MSISDN is null. Message not sent.").toString());
            return -1;
        }
        else if (msisdn.length() == 0) {
            Logger.warn(new StringBuffer(mname).append(
                  "MSISDN is not specified. Message not sent.").toString());
            return -1;
        }
        else if (text == null) {
            Logger.warn(new StringBuffer(mname).append(
                  "Text is null. Message not sent.").toString());
            return -1;
        }
        byte[] storageStatus = SMSManager.INSTANCE.getSMSStorageStatus();
        if (storageStatus == null) {
            Logger.warn(new StringBuffer(mname).append(
                  "storageStatus is null. Data not available from EHS6.").
                  toString());
            return -1;
        }
        byte totalSpace = storageStatus[1];
        byte totalSMS = storageStatus[0];
        storageStatus = null;
        if (totalSpace < totalSMS + 5) { // keep 5 slots in reserve
            Logger.warn(new StringBuffer(mname).append(
                  "Message not saved. Reason: memory almost full.").toString());
            return -1;
        }
        if (text.length() > MAX_SMS_LEN) {
            Logger.warn(new StringBuffer(mname).append(
                  "SMS text exceeds max text length. Text limited to 160 chars.").
                  toString());
            return EHS6Connector.INSTANCE.saveSMS(msisdn, text.substring(0, MAX_SMS_LEN));
        }
        return EHS6Connector.INSTANCE.saveSMS(msisdn, text);
    }

    /**
     * Sends the newest unsent message from the storage.
     * @return    true on success<br> false on errors
     */
    public boolean sendLastUnsentSMS() {
        Logger.debug("29.sendLastUnsentSMS: ");
        Vector unsentMsg = this.listMessagesFiltered(SMS.SMS_UNSENT);
        if (unsentMsg == null) {
            return false;
        }
        SMS lastUnsentSMS = this.getNewest(unsentMsg);
        if (lastUnsentSMS != null) {
            int index = lastUnsentSMS.getIndex();
            lastUnsentSMS = null; // memory released
            StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
            sb.append(SMSManager.SMS_SEND_FROM_STORAGE);
            sb.append(index);
            sb.append('\r');
            String reply = EHS6Connector.INSTANCE.sendATCmd(sb.toString());
            StringBufferPool.INSTANCE.returnBuffer(sb);

            if (!EHS6Connector.replyOK(reply)) {
                Logger.error(
                      "29.sendLastUnsentSMS: SMS from storage not sent.");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Wrapper for Send SMS command. In case that the message size exceeds 160
     * characters the text is truncated.
     * @param    msisdn    destination address
     * @param    text    message text
     * @return    true on success<br> false on errors
     */
    public boolean sendSMS(String msisdn, String text) {
        Logger.debug(new StringBuffer("29.sendSMS: msisdn=").append(msisdn).
              append(" text=").append(text).toString());
        if (msisdn == null) {
            Logger.warn("29.sendSMS: MSISDN is null. Message not sent.");
            return false;
        }
        else if (msisdn.length() == 0) {
            Logger.warn(
                  "29.sendSMS: MSISDN is not specified. Message not sent.");
            return false;
        }
        else if (text == null) {
            Logger.warn("29.sendSMS: Text is null. Message not sent.");
            return false;
        }
        Logger.info(new StringBuffer(
              "29.sendSMS: Sending SMS with text <").append(text).append(
              "> at <").append(msisdn).append(">").toString());
        String text2Send = "";

        // Convert the text to the GSM character set:

        try {
            text2Send = convertUTF8ToGSM(text);
            text2Send = text2Send.replace(CommonConstants.CTRL_Z, ' ');
        }
        catch (Exception e) {
            Logger.error("29.sendSMS: ", e);
            text2Send = text;
        }

        if (text2Send.length() > MAX_SMS_LEN) {
            Logger.warn(
                  "29.sendSMS: SMS text exceeds max text length. Text limited to 160 chars.");
            return EHS6Connector.INSTANCE.sendSMS(msisdn, text2Send.substring(0, MAX_SMS_LEN));
        }
        return EHS6Connector.INSTANCE.sendSMS(msisdn, text2Send);
    }

    private String convertUTF8ToGSM(String text) throws Exception {
        return ATStringConverter.Java2GSM(text);
    }

    private SMS getNewest(Vector messages) {
        if (messages == null) {
            return null;
        }
        Date newest = null;
        Date current = null;
        SMS message = null;
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            current = ((SMS)messages.elementAt(i)).getDate();
            if (current == null) {
                Logger.warn("29.getNewest: Unable to get SMS's date.");
            }
            else if (newest == null) {
                newest = current;
                message = ((SMS)messages.elementAt(i));
            }
            else if (newest.getTime() < current.getTime()) {
                newest = current;
                message = ((SMS)messages.elementAt(i));
            }
        }
        newest = null;
        current = null;
        return message;
    }

    private SMS getOldest(Vector messages) {
        if (messages == null) {
            return null;
        }
        Date oldest = null;
        Date current = null;
        SMS message = null;
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            current = ((SMS)messages.elementAt(i)).getDate();
            if (current == null) {
                Logger.warn("29.getOldest: Unable to get SMS's date.");
            }
            else if (oldest == null) {
                oldest = current;
                message = ((SMS)messages.elementAt(i));
            }
            else if (oldest.getTime() > current.getTime()) {
                oldest = current;
                message = ((SMS)messages.elementAt(i));
            }
        }
        oldest = null;
        current = null;
        return message;
    }

    private Vector[] listMessagesFiltered() { // gets all stored messages grouped by status
        byte[] storageStatus = SMSManager.INSTANCE.getSMSStorageStatus();
        if (storageStatus == null) {
            Logger.
                  warn(
                        "29.listMessagesFiltered() : storageStatus is null. Data not available from EHS6.");
            return null;
        }
        byte storedMsgs = storageStatus[0];

        storageStatus = null;
        if (storedMsgs > 0) { // exists stored messages
            Vector readMsg = new Vector(5, 1);
            Vector unreadMsg = new Vector(5, 1);
            Vector sentMsg = new Vector(5, 1);
            Vector unsentMsg = new Vector(5, 1);
            SMS sms = null;
            for (byte i = 1;; i++) {
                if (i <= storedMsgs) {
                    sms = this.readSMS(i, false);

                    if (sms != null) {
                        switch (sms.getStatus()) {
                        case SMS.SMS_READ: // received, read
                            readMsg.addElement(sms);
                            break;
                        case SMS.SMS_UNREAD: // received, unread
                            unreadMsg.addElement(sms);
                            break;
                        case SMS.SMS_SENT: // stored, sent
                            sentMsg.addElement(sms);
                            break;
                        case SMS.SMS_UNSENT: // stored, unsent
                            unsentMsg.addElement(sms);
                            break;

                        }
                    }

                }
                else {
                    break;
                }
            }
            sms = null;

            Vector[] result = new Vector[4]; //creating the return vectors
            result[0] = readMsg;
            result[1] = unreadMsg;
            result[2] = sentMsg;
            result[3] = unsentMsg;

            return result;
        }
        return null;
    }

    private Vector listMessagesFiltered(byte messageStatus) { 
        byte[] storageStatus = SMSManager.INSTANCE.getSMSStorageStatus();
        if (storageStatus == null) {
            Logger.
                  warn(
                        "29.listMessagesFiltered() : storageStatus is null. Data not available from EHS6.");
            return null;
        }
        byte storedMsgs = storageStatus[0];

        storageStatus = null;
        if (storedMsgs > 0) { // exists stored messages
            SMS sms = null;
            Vector result = new Vector(5, 1);
            for (byte i = 1;; i++) {
                if (i <= storedMsgs) {
                    sms = this.readSMS(i, false);
                    if (sms != null) {
                        System.out.println(new StringBuffer().append(
                              "Read SMS : ").append(sms.
                              getDate()).append(" = ").append(sms.
                              getText()).toString());

                        if (sms.getStatus() == messageStatus) {

                            switch (messageStatus) {
                            case SMS.SMS_READ:
                                result.addElement(sms);
                                break;
                            case SMS.SMS_UNREAD:
                                result.addElement(sms);
                                break;
                            case SMS.SMS_SENT:
                                result.addElement(sms);
                                break;
                            case SMS.SMS_UNSENT:
                                result.addElement(sms);
                                break;
                            }
                        }
                    }

                }
                else {
                    break;
                }
            }
            sms = null;
            return result;
        }
        return null;
    }

    private void memoryFull() {
        String mname = "29.memoryFull: ";
        byte[] storageStatus = SMSManager.INSTANCE.getSMSStorageStatus();
        if (storageStatus == null) {
            Logger.warn(new StringBuffer(mname).append(
                  "storageStatus is null. Data not available from EHS6.").
                  toString());
            mname = null;
            return;
        }
        byte totalSpace = storageStatus[1];
        byte totalSMS = storageStatus[0];

        Logger.debug(new StringBuffer(mname).append("Total space:").
                     append(totalSpace).toString());
        Logger.debug(new StringBuffer(mname).append("Total SMSs:").append(
              totalSMS).toString());

        if (totalSpace < totalSMS + 5) { // keep 5 slots in reserve
            //Memory is almost full, messages are deleted in this order:
            //1. oldest read messages
            //2. oldest sent messages
            //3. oldest unread messages
            //4. first unsent message

            Vector[] all = this.listMessagesFiltered();
            Vector readMsg = all[0];
            Vector unreadMsg = all[1];
            Vector sentMsg = all[2];
            Vector unsentMsg = all[3];
            storageStatus = null;
            storageStatus = SMSManager.INSTANCE.getSMSStorageStatus();
            totalSMS = storageStatus[0];
            Logger.debug(new StringBuffer(mname).append(
                  "Total space after listMessagesFiltered:").append(totalSpace).
                  toString());
            Logger.debug(new StringBuffer(mname).append(
                  "Total SMSs after listMessagesFiltered:").append(totalSMS).
                  toString());
            byte index = -1;
            boolean deleted = false;
            byte neededSpace = (byte)(totalSpace - 5);
            while (totalSMS > neededSpace) { // until the reserve is free again
                SMS message = this.getOldest(readMsg);
                index = -1;
                if (message != null) {
                    index = message.getIndex();
                }
                if (index > -1) {
                    deleted = this.deleteSMS(index);
                    if (deleted == true) {
                        readMsg.removeElement(message);
                        totalSMS--;
                        Logger.info(new StringBuffer(mname).append(
                              "SMS deleted. index = ")
                                    .append(index).toString());
                    }
                    else {
                        Logger.error(new StringBuffer(mname).append(
                              "Unable to delete message with index ").append(
                              index).toString());
                        // not chosen again in the next pass
                        readMsg.removeElement(message);
                    }
                    continue;
                }
                message = this.getOldest(sentMsg);
                index = -1;
                if (message != null) {
                    index = message.getIndex();
                }
                if (index > -1) {
                    deleted = this.deleteSMS(index);
                    if (deleted == true) {
                        sentMsg.removeElement(message);
                        totalSMS--;
                        Logger.info(new StringBuffer(mname).append(
                              "SMS deleted. index = ")
                                    .append(index).toString());
                    }
                    else {
                        Logger.error(new StringBuffer(mname).append(
                              "Unable to delete message with index ").append(
                              index).toString());
                        // not chosen again in the next pass
                        sentMsg.removeElement(message);
                    }
                    continue;
                }
                message = this.getOldest(unreadMsg);
                index = -1;
                if (message != null) {
                    index = message.getIndex();
                }
                if (index > -1) {
                    deleted = this.deleteSMS(index);
                    if (deleted == true) {
                        unreadMsg.removeElement(message);
                        totalSMS--;
                        Logger.info(new StringBuffer(mname).append(
                              "SMS deleted. index=").append(index).toString());
                    }
                    else {
                        Logger.error(new StringBuffer(mname).append(
                              "Unable to delete message with index ").append(
                              index).toString());
                        // not chosen again in the next pass
                        unreadMsg.removeElement(message);
                    }
                    continue;
                }
                if (unsentMsg.size() > 0) {
                    index = ((SMS)unsentMsg.elementAt(0)).getIndex();
                    deleted = this.deleteSMS(index);
                    if (deleted == true) {
                        unsentMsg.removeElement(unsentMsg.elementAt(0));
                        totalSMS--;
                        Logger.info(new StringBuffer(
                              "29.memoryFull: SMS deleted. index = ").append(
                              index).toString());
                    }
                    else {
                        Logger.error(new StringBuffer(mname).append(
                              "Unable to delete message with index ").append(
                              index).toString());
                        // not chosen again in the next pass
                        unsentMsg.removeElement(unsentMsg.elementAt(0));
                    }
                    continue;
                }
                else {
                    Logger.error(new StringBuffer(mname).append(
                          "Stupid error. Memory full but no message deleted.").
                          toString());
                    break;
                }
            }
            SMS message = null;
            readMsg.removeAllElements();
            unreadMsg.removeAllElements();
            sentMsg.removeAllElements();
            unsentMsg.removeAllElements();
            readMsg = null;
            unreadMsg = null;
            sentMsg = null;
            unsentMsg = null;
        }

        mname = null;
    }

    /**
     * Forwards a received SMS to the CommandInterpreter and deletes it from
     * the storage.
     * @param sms Received SMS.
     */
    private void messageReceived(SMS sms) {
        Logger.debug(new StringBuffer("29.messageReceived: ").append(
              "Received SMS message: from").append(sms.
              getMSISDN()).toString());

        String text = sms.getText();
        String msisdn = sms.getMSISDN();

        // sending the message text to the commands interpreter
        CommandInterpreter.INSTANCE.messageReceived(msisdn, text);
        // delete message from the storage
        this.deleteSMS(sms.getIndex());
        text = null;
    }

    /**
     * Returns desired SMS object. An SMS whose reply holds neither REC nor STO
     * is deleted.
     * @param    index
     * @param    readMessage if true the status is changed from UNREAD to READ
     * (using "AT+CMGR")
     * @return SMS object or null
     */
    private SMS readSMS(int index, boolean readMessage) {

        String reply = "";
        StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
        if (readMessage == true) {
            sb.append(SMS_READ);
            sb.append(index);
            sb.append('\r');
            reply = EHS6Connector.INSTANCE.sendATCmd(sb.toString());
        }
        else {
            sb.append(SMS_READ_WITHOUT_CHANGE_STATUS);
            sb.append(index);
            sb.append('\r');
            reply = EHS6Connector.INSTANCE.sendATCmd(sb.toString());
        }
        StringBufferPool.INSTANCE.returnBuffer(sb);
        if ((reply.indexOf(STATUS_REC) == -1) && (reply.indexOf(STATUS_STO) ==
              -1)) {
            // Neither REC nor STO was found.
            Logger.warn(new StringBuffer(
                  "29.readSMS: REC/STO NOT contained in SMS. SMS with index = ").append(
                  index).append(" will be deleted.").toString());
            deleteSMS(index);
            return null;

        }
        return new SMS((byte)index, reply);
    }

    /**
     * Set storage where the SMS should be stored.<br> Response EHS6: AT+CPMS? -->
     * +CPMS: "ME",0,10,"ME",0,10,"ME",0,10
     * @param storage storage type.
     * @return true on success<br> false on errors.
     * @throws Exception on an unknown storage type.
     */
    private boolean setSMSStorage(int storage) throws Exception {
        String stName = null;
        switch (storage) {
        case SMS_STORAGE_SIM:
            stName = '\"' + "SM" + '\"';
            smsStorage = SMS_STORAGE_SIM;
            break;
        case SMS_STORAGE_EHS6:
            stName = '\"' + "ME" + '\"';
            smsStorage = SMS_STORAGE_EHS6;
            break;
        case SMS_STORAGE_BOTH:
            stName = '\"' + "MT" + '\"';
            smsStorage = SMS_STORAGE_BOTH;
            break;

        }
        if (stName == null) {
            throw new Exception(
                  "SMSManager.setSMSStorage: Wrong SMS storage.");
        }
        String reply = "";
        StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
        sb.append(SMSManager.SMS_STORAGE);
        sb.append('=');
        sb.append(stName);
        sb.append(',');
        sb.append(stName);
        sb.append(',');
        sb.append(stName);
        sb.append('\r');
        reply = EHS6Connector.INSTANCE.sendATCmd(sb.toString());
        StringBufferPool.INSTANCE.returnBuffer(sb);
        stName = null;
        return EHS6Connector.replyOK(reply);
    }

    // Event Listener
    /**
     * Receives URC for new SMS. <br>
     * +CMTI: <mem>,<index> Parses the <index>, queues it and starts the
     * processing thread if needed.
     * @param urc URC
     */
    public void onNewSMSEvent(String urc) {
        Logger.info(new StringBuffer("29.onNewSMSEvent: ").append(
              "SMS received - ").append(urc).
              toString());
        // only the message index is needed
        int comma = urc.indexOf(',');
        // format +CMTI:"SM",3
        int nl = urc.indexOf('\r', comma);
        String msgIdx = urc.substring(comma + 1, nl).trim();
        byte index = 0;
        try {
            index = Byte.parseByte(msgIdx);
        }
        catch (NumberFormatException e) {
            Logger.error("29.onNewSMSEvent: NumberFormatException", e);
            return;
        }
        msgIdx = null;
        this.queue.addElement(new Byte(index));
        startThread(index);
    }

    /**
     * check if thread for processing SMS data is running. If Thread is not
     * runnig then it is started.
     * @param index the index of the SMS message.
     */
    private void startThread(byte index) {
        try {
            if (isThreadAlive) {
                Logger.info(
                      "29.onNewSMSEvent: SMS Thread already started. Adding new SMS into the queue.");
            }
            else {
                Thread th = new Thread(this, getClass().getName());
                th.start();
                th = null;
            }
        }
        catch (OutOfMemoryError e) {
            Logger.warn(
                  "29.onNewSMSEvent: Unable to start Thread for processing new SMS. SMS deleted.");
            deleteSMS(index);
        }
    }

    /**
     * Received URC for the SMS storage. Frees storage space when the
     * notification value is 2 or 3.
     * @param urc URC
     */
    public void onSMSBufferOverflow(String urc) {
        Logger.debug("29.onSMSBufferOverflow: ");
        // format +CIEV: 9,3
        int colon = urc.indexOf(':');
        byte notifyInt = 0;
        try {
            notifyInt = (byte)HexConverter.hexCharToNibble(urc.charAt(colon +
                  2));
        }
        catch (NumberFormatException e) {
            Logger.error("29.onSMSBufferOverflow: NumberFormatException", e);
        }
        if ((notifyInt == 2) || (notifyInt == 3)) {
            this.memoryFull();
        }
    }
}

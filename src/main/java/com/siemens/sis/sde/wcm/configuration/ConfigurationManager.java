package com.siemens.sis.sde.wcm.configuration;

import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.sms.SMSManager;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.FileUtils;
import com.siemens.sis.sde.wcm.util.LineReader;
import com.siemens.sis.sde.wcm.util.backupfile.BackupFile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** This class represents a ConfigurationManager.
 * It is used to access and save configuration parameters, which are specified in ini-files.
 * Parameter access via strings is available.
 */
public class ConfigurationManager extends LineReader {

	/**
	 * file containing one-line pairs of param-key and param-value, eg. 
	 * P1=12354;
	 * P25=69208;
	 * P56=test;
	 */

    private static final String CONFIG_FILE_URL = "file:///a:/EHS6.ini";
    private static final String DEFAULT_CONFIG_FILE_URL = "file:///a:/EHS6def.ini";
    private static final String BACKUP_CONFIG_FILE_URL = "file:///a:/BupEHS6.ini";

    public static final String TEMP_FOLDER = "file:///a:/temp/";

    public static final String DEFAULT_SIM_PIN = "1000";

    public static ConfigurationManager INSTANCE;

	/**
	 * debug flag
	 */
	public static final boolean DEBUG = true;

    /*
	 * local helper variables
	 * keep in mind: These variables are handled in a loose coupled manner.
	 */
	// mapping of P-keys to long-keys
	private static Hashtable pNames = new Hashtable(35);
	// mapping of long-keys to P-keys
	private static Hashtable longNames = new Hashtable(35);
	// long-keys of parameters whose contents are hidden from the configuration output
	private static Hashtable hideParam = new Hashtable(5);

	// keys of the running configuration. keys and values stored in pairs have the same index eg. vKey[0] belongs to vValue[0]
	private final Vector vKey = new Vector(5, 1);
	// values of the running configuration. keys and values stored in pairs have the same index eg. vKey[0] belongs to vValue[0]
	private final Vector vValue = new Vector(5, 1);
	// keys of the default configuration. keys and values stored in pairs have the same index eg. defKey[0] belongs to defValue[0]
	private final Vector defKey = new Vector(5, 1);
	// values of the default configuration. keys and values stored in pairs have the same index eg. defKey[0] belongs to defValue[0]
	private final Vector defValue = new Vector(5, 1);

    static {
		addMapping("P1", "SIM_PIN", true);
		addMapping("P2", "PLMN");

		addMapping("P3", "SMS_SMSC");

		addMapping("P4", "SMS_RegUser1");
		addMapping("P5", "SMS_RegUser2");
		addMapping("P6", "SMS_RegUser3");

		addMapping("P7", "SMS_Recipient1");
		addMapping("P8", "SMS_Recipient2");
		addMapping("P9", "SMS_Recipient3");

		addMapping("P10", "GPRS_APN");
		addMapping("P11", "GPRS_User");
		addMapping("P12", "GPRS_Pwd", true);
		addMapping("P13", "GPRS_DNS");

		addMapping("P14", "SMTP_Server");
		addMapping("P15", "SMTP_User");
		addMapping("P16", "SMTP_Pwd", true);
		addMapping("P17", "SMTP_ownAddress");
		addMapping("P18", "SMTP_Recipient1");
		addMapping("P19", "SMTP_Recipient2");
		addMapping("P20", "SMTP_Recipient3");

		addMapping("P21", "DLAlarm");
		addMapping("P22", "DLHealing");

		addMapping("P23", "DL1Thr");
		addMapping("P24", "DL2Thr");
		addMapping("P25", "DL3Thr");
		addMapping("P26", "DL4Thr");
		addMapping("P27", "DL5Thr");
		addMapping("P28", "DL6Thr");
		addMapping("P29", "DL7Thr");
		addMapping("P30", "DL8Thr");

		addMapping("P31", "DL1Destination");
		addMapping("P32", "DL2Destination");
		addMapping("P33", "DL3Destination");
		addMapping("P34", "DL4Destination");
		addMapping("P35", "DL5Destination");
		addMapping("P36", "DL6Destination");
		addMapping("P37", "DL7Destination");
		addMapping("P38", "DL8Destination");

		addMapping("P39", "UserDefinedString");

		addMapping("P40", "SMS_Type");

		addMapping("P41", "SW_Revision_Nr");

		addMapping("P42", "SMTP_Port_Nr");

		addMapping("P43", "FTP_Host");
		addMapping("P44", "FTP_Port");
		addMapping("P45", "FTP_User");
		addMapping("P46", "FTP_Pass", true);

		// time zone and NTP parameters
		addMapping("P47", "Timezone");
		addMapping("P48", "NTP_Server");
		addMapping("P49", "NTP_Port");
		addMapping("P50", "NTP_Timeout");

		// power save parameters
		addMapping("P81", "PWR_CSMode");
		addMapping("P82", "PWR_CSTimeout");
		addMapping("P83", "PWR_CSAwake");
		addMapping("P84", "FTP_Dir");
		addMapping("P85", "UTIL_NDecimals"); // number of decimals for numerical values
		addMapping("P86", "UTIL_TransferFilePrefix"); 
		addMapping("P87", "UTIL_TestMailSSL"); 
		
		addMapping("P90", "RAT_CHG"); //enable Rat change
		
		//Check Signal Threshold
		addMapping("P91", "SigalThreshold_2G");
		addMapping("P92", "SigalThreshold_3G");
		addMapping("P93", "Waiting_Time");
		
		//FFS log
		addMapping("P94", "FFS_LOG");
		
    }

	/**
	 * sets a pNames and longNames mapping
	 * 
	 * @param pname
	 *            e.g. P1
	 * @param lname
	 *            e.g. SIM_PIN
	 */
    private static void addMapping(String pname, String lname) {
	addMapping(pname, lname, false);
    }

	/**
	 * sets a pNames and longNames mapping
	 * 
	 * @param pname
	 *            e.g. P1
	 * @param lname
	 *            e.g. SIM_PIN
	 * @param hide
	 *            defines if the contents of lname should be hidden
	 */
    private static void addMapping(String pname, String lname, boolean hide) {
	pNames.put(pname, lname);
	longNames.put(lname, pname);
	if (hide) {
	    hideParam.put(lname, "Y");
	}
    }

    public ConfigurationManager() {
    loadConfiguration();
    // to fight against read-only flags
    ensureWritable(ConfigurationManager.CONFIG_FILE_URL); 
    }
	/**
	 * stores running configuration to file.
	 */
    public synchronized void saveConfiguration() {
	try {
	    save(CONFIG_FILE_URL);
	} catch (IOException ioExc) {
	    DataLogger.INSTANCE.logException(ioExc);
	}
    }

	/**
	 * Loads the configuration from file.
	 */
    public synchronized void loadConfiguration() {

	try { // check configuration file
	    BackupFile bk = new BackupFile();
	    boolean iniCheck = bk.verifyIniFileKeys(CONFIG_FILE_URL);
			if (!iniCheck) {
		bk.checkAndReplaceWithBackup(CONFIG_FILE_URL,
			BACKUP_CONFIG_FILE_URL, true);
	    }

	    load(CONFIG_FILE_URL);

	    // Load the default one separately.
	    load(DEFAULT_CONFIG_FILE_URL, defKey, defValue);
	} catch (IOException e) {
	    // something went wrong! try the default.ini and overwrite the users
	    // settings.
	    try {
		load(DEFAULT_CONFIG_FILE_URL);
		load(DEFAULT_CONFIG_FILE_URL, defKey, defValue);

	    } catch (IOException ioExc) {
		DataLogger.INSTANCE.logException(ioExc);
	    }
	}
    }

    /**
	 * sets all config parameters equal to the parameter default values. the default values are loaded from default.ini
     */
    public synchronized void resetConfiguration() {
	try {
	    load(DEFAULT_CONFIG_FILE_URL);
	    save(CONFIG_FILE_URL);

	} catch (IOException ioExc) {
	    DataLogger.INSTANCE.logException(ioExc);
	}
    }

	/**
	 * resets SIM pin in the running configuration to factory default and
	 * stores the configuration
	 */
    public synchronized void resetSimPin() {
	setPin(DEFAULT_SIM_PIN);
	Logger.warn("SIM PIN reset to factory default");
    }

	/**
	 * 
	 * @return true if current sim pin in current configuration is equal to
	 *         the factory default pin, false otherwise
	 */
    public boolean isDefaultSimPin() {
	return checkPin(DEFAULT_SIM_PIN);
    }

	/**
	 * 
	 * @return true if running configuration is equal to default configuration
	 */
	public boolean compareConfigurationToDefault() {

	Vector defKeys = new Vector(5, 1);
	Vector defValues = new Vector(5, 1);

	boolean equal = true;

	try {
	    load(DEFAULT_CONFIG_FILE_URL, defKeys, defValues);
	    //iterate through default settings vector
	    for (int i = 0; i < defKeys.size(); i++) {
		String oneDefKey = (String) defKeys.elementAt(i);
		String oneDefValue = (String) defValues.elementAt(i);
		// found the key
		int index = -1;
		if ((index = this.vKey.indexOf(oneDefKey)) > -1) {
		    // parameter has same value in both configs
		    if (!oneDefValue.equals(this.vValue.elementAt(
			    index))) {
			equal = false;
		    }
		} else {
		    equal = false;
		}
	    }
	} catch (IOException ioExc) {
	    DataLogger.INSTANCE.logException(ioExc);
	}
	return equal;
    }

	/**
	 * returns the configuration parameter value for String params. 
	 * Special Case PIN: use checkPin() and setPin() for the PIN setting.
	 * Other Special Cases: SMS_SMSC/SW_Revision_Nr: setter methods are
	 * shadowing. should be used instead.
	 * Use getIntegerValue() for integer params.
	 * 
	 * 
	 * @param key
	 *            keystring keys are either in P-notation or long-notation
	 * @return the value for the parameter specified
	 */
    public synchronized String getStringValue(String key) {

	String realKey = getLongKey(key);
	for (int i = 0; i < this.vKey.size(); i++) {
	    if (this.vKey.elementAt(i).equals(realKey)) {
		return (String) this.vValue.elementAt(i);
	    }
	}
	DataLogger.INSTANCE.logConfigError(key);
	return null;
    }

	/**
	 * returns the longKey
	 * 
	 * @return return the longkey for a key (if any)
	 */
    public String getLongKey(String key) {
	String realKey = null;
	// replace possibly P-Description by Longdescription for storage
	if ((realKey = (String) pNames.get(key)) != null) {
	    return realKey;
	}
	return key;
    }

	/**
	 * returns the pKey
	 * 
	 * @return return the pKey for a key (if any)
	 */
    private String getPKey(String key) {
	String pKey = null;
	// replace possibly Longdescription by P-Description
	if ((pKey = (String) longNames.get(key)) != null) {
	    return pKey;
	}
	return key;
    }

	/**
	 * returns the configuration parameter value for integer numbers.
	 * Use getStringValue() for string params.
	 * 
	 * @param key
	 *            keystring keys are either in P-notation or long-notation
	 * 
	 * @return the value for the parameter specified
	 */
    public synchronized int getIntegerValue(String key) {
	String realKey = getLongKey(key);

	for (int i = 0; i < this.vKey.size(); i++) {
	    if (this.vKey.elementAt(i).equals(realKey)) {
		try {
		return Integer.parseInt((String) this.vValue.elementAt(i));
		} catch (NumberFormatException e) {
		    DataLogger.INSTANCE.logConfigError(key);
		}
	    }
	}
	DataLogger.INSTANCE.logConfigError(key);
	return 0;
    }

	/**
	 * Sets a new value for a name or key (P number)
	 * 
	 * @param key
	 *            name or key (P number) of the value within the current
	 *            settings to change
	 * @param value
	 *            the new text value
	 */
    public synchronized boolean setValue(String key, String value) {
	String realKey = getLongKey(key);

	// special case PIN number
	if (realKey.equals("SIM_PIN")) {
	    Logger.error("tried pin setting with setValue");
	    return false;
	}
	// special case SMSC
	if (realKey.equals("SMS_SMSC")) {
	    if (!SMSManager.INSTANCE.setSMSServiceCenter(value)) {
		return false;
	    }
	}

	if (realKey.equals("SMS_Recipient1") || realKey.equals("SMS_Recipient2")) {
	    String recipient = getStringValue(realKey);
	    if (recipient != null && !"".equals(recipient) && !recipient.equals(value)) {
		SMSMessage msg = new SMSMessage("UNSUBSCRIBED");
		MessageHandler.INSTANCE.send(msg, recipient);
	    }
	}

	// special case software revision
	if (realKey.equals("SW_Revision_Nr")) {
	    Logger.error("Tried setting software revision number with setValue");
	    return false;
	}

	for (int i = 0; i < this.vKey.size(); i++) {
	    if (this.vKey.elementAt(i).equals(realKey)) {
		this.vValue.setElementAt(value, i);
		return true;
	    }
	}
	DataLogger.INSTANCE.logConfigError(key);
	return false;
    }

	/**
	 * Resets a value to default configuration by name or key (P number)
	 * 
	 * @param key
	 *            name or key (P number) of the value within the configuration
	 *            settings to reset
	 */
    public synchronized boolean resetValue(String key) {
	String realKey = getLongKey(key);
	String defaultValue = null;
	for (int i = 0; i < defKey.size(); i++) {
	    if (defKey.elementAt(i).equals(realKey)) {
		if (defValue.elementAt(i) != null) {
		    defaultValue = defValue.elementAt(i).toString();
		    break;
		}
	    }
	}
	return (defaultValue != null) ? setValue(key, defaultValue) : false; // set
								       // method
	// handles if realKey is not found in the running configuration.
    }

	/**
	 * dumps configuration to the debug log
	 */
    public synchronized void dump() {
	for (int i = 0; i < this.vKey.size(); i++) {
	    Logger.debug(this.vKey.elementAt(i) + "=" + this.vValue.elementAt(i));
	}
    }

	/**
	 * returns the current configuration as string
	 * 
	 * @return key=value lines in P-notation, hidden parameters omitted
	 */
    public String getConfiguration() {
	String result = "";
	for (int i = 0; i < this.vKey.size(); i++) {
	    String key = (String) this.vKey.elementAt(i);
	    if (hideParam.get(key) == null) {
		result += getPKey(key) + "=" + this.vValue.elementAt(i) + "\n";
	    }
	}
	return result;
    }

	/**
	 * loads data from a configuration file
	 * 
	 * @param fileURL
	 *            the URL for the configuration file to load data from
	 * @throws IOException
	 *             Input/Output-Error occurred in the JSR 75 api
	 */
    private void load(String fileURL) throws IOException {
	load(fileURL, this.vKey, this.vValue);
    }

	/**
	 * loads data from a configuration file
	 * 
	 * @param fileURL
	 *            the URL for the configuration file to load data from
	 * @param keyVector
	 *            The Vector where valid keys will be stored
	 * @param valueVector
	 *            The Vector where values will be stored
	 * @throws IOException
	 *             Input/Output-Error occurred in the JSR 75 api
	 */

	private void load(String fileURL, Vector keyVector, Vector valueVector)
			throws IOException {

	FileConnection fc = (FileConnection) Connector.open(fileURL);

	if (!fc.exists()) {
	    fc.close();
	    throw new IOException("file does not exist");
	}

	InputStreamReader in = new InputStreamReader(fc.openInputStream());

	String line = "";
	keyVector.removeAllElements();
	valueVector.removeAllElements();

	while ((line = readLine(in)) != null) {
	    line = line.trim();
	    if (line.length() == 0) {
		continue;
	    } // empty line
	    int idxSemC = line.indexOf(";");
	    if (idxSemC != -1) {
		line = line.substring(0, idxSemC);
	    }

	    int idxEqu = line.indexOf("=");
	    if (idxEqu != -1) {
		String key = line.substring(0, idxEqu);
		String value = line.substring(idxEqu + 1);
		keyVector.addElement(key);
		valueVector.addElement(value);
	    }
	}
	in.close();
	fc.close();
    }

	/**
	 * loads the given configuration lines into the running configuration
	 */
	private void load(String[] configuration) throws IOException {

	vKey.removeAllElements();
	vValue.removeAllElements();

	String line = "";

	for (int i = 0; i < configuration.length; i++) {

	    line = configuration[i];
	    line = line.trim();
	    if (line.length() == 0) {
		continue;
	    } // empty line

	    int idxSemC = line.indexOf(";");
	    if (idxSemC != -1) {
		line = line.substring(0, idxSemC);
	    }

	    int idxEqu = line.indexOf("=");
	    if (idxEqu != -1) {
		String key = line.substring(0, idxEqu);
		String value = line.substring(idxEqu + 1);

		vKey.addElement(key);
		vValue.addElement(value);
	    }
	}
    }

    /**
	 * saves data to a configuration file
	 * 
	 * @param fileURL
	 *            The URL for the configuration file to save data to
	 * @throws IOException
	 *             Input/Output-Error occurred in the JSR 75 api
	 */
    private void save(String fileURL) throws IOException {
	FileConnection fc = (FileConnection) Connector.open(fileURL);
	if (!fc.exists()) {
	    fc.create();
	} else {
	    fc.truncate(0);
	}
	OutputStreamWriter os = new OutputStreamWriter(fc.openOutputStream());

	for (int i = 0; i < this.vKey.size(); i++) {
	    os.write(this.vKey.elementAt(i) + "="
		    + this.vValue.elementAt(i) + "\n");
	}

	os.close();
	fc.close();

    }

	/**
	 * (try to) make a file writable
	 * 
	 * @param fileURL
	 *            The URL for the file
	 */
    private void ensureWritable(String fileURL) {
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(fileURL);
	    if (fc.exists()) {
		if (!fc.canWrite()) {
		    fc.setWritable(true);
		}
	    }
	} catch (IOException ioExc) {
	    DataLogger.INSTANCE.logException(ioExc);
	} finally {
	    try {
		if (fc != null) {
		    fc.close();
		}
	    } catch (IOException ioExc) {
		DataLogger.INSTANCE.logException(ioExc);
	    }
	}
    }

    /**
	 * checks a pincode against configuration
	 * 
	 * @param pinUnderTest
	 *            given pin under test
	 * @return true if the pins are equal, false else
	 */
    public boolean checkPin(String pinUnderTest) {
	return pinUnderTest.equals(getStringValue("SIM_PIN"));
    }

	/**
	 * saves a (new) SIM pin to configuration
	 * 
	 * @param newpin
	 *            the (new) pin
	 * @return true if the pin entry has been found in the running
	 *         configuration, false otherwise
	 */
    public boolean setPin(String newpin) {
	for (int i = 0; i < this.vKey.size(); i++) {
	    if (this.vKey.elementAt(i).equals("SIM_PIN")) {
		this.vValue.setElementAt(newpin, i);
		saveConfiguration(); // additionally store the new
				     // configuration!
		return true;
	    }
	}
	return false;
    }

    public boolean setSoftwareRevisionNumber(String softwareRevisionNumber) {
	boolean result = false;
	for (int i = 0; i < this.vKey.size(); i++) {
	    if (this.vKey.elementAt(i).equals("SW_Revision_Nr")) {
		this.vValue.setElementAt(softwareRevisionNumber, i);
		result = true;
	    }
	}
	if (!result) {
	    this.vKey.addElement("SW_Revision_Nr");
	    this.vValue.addElement(softwareRevisionNumber);
	    result = true;
	}
	return result;
    }

    // method to check the temp folder and create it if folder is not available.
	// Folder is available at TEMP_FOLDER
    public void checkTempFolder() {
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(TEMP_FOLDER);
	    if (!fc.exists()) {
		fc.mkdir();
		Logger.info("TempFolder " + TEMP_FOLDER + " created.");
	    } else if (!fc.isDirectory()) {
		Logger.info("A file with the name " + TEMP_FOLDER
			+ " exists. Try to delete the file and create the folder.");
		fc.delete();
		fc.mkdir();
		Logger.info("Folder " + TEMP_FOLDER + " created.");
	    }
	    fc.close();
	} catch (IOException ioexc) {
	    DataLogger.INSTANCE.logException(ioexc);
	    FileUtils.INSTANCE.closeConnectionOrStream(fc);
	}
    }

    /**
	 * Method to check the temp folder and create it if folder is not available. Folder is available at
     * TEMP_FOLDER. Contained files will be deleted, contained folders are kept.
     */
    public void deleteTempFolder() {
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(TEMP_FOLDER);
	    if (fc.exists()) {
		if (!fc.isDirectory()) {
		    Logger.info("A file with the name "
			    + TEMP_FOLDER
			    + "exists. Try to delete the file and create a new TempFolder.");
		    fc.delete();
		    fc.mkdir();
		} else { // delete all files within the directory
		    // create enumeration list of the files
		    Enumeration filelist = fc.list("*", true);
		    while (filelist.hasMoreElements()) {
			String fileName = (String) filelist.nextElement();
			// its own connection, so the folder's stays open to be closed below
			FileConnection file = (FileConnection) Connector.open(TEMP_FOLDER + fileName);
			if (file.isDirectory()) {
			    Logger.info("found the folder " + fileName + " inside TempFolder.");
			} else {
			    file.delete();
			    Logger.info("File " + TEMP_FOLDER + fileName + " deleted.");
			}
			file.close();
		    } //while
		} // else
	    } else {
		Logger.info("TempFolder created.");
		fc.mkdir();
	    }
	    fc.close();
	} catch (IOException ioexc) {
	    DataLogger.INSTANCE.logException(ioexc);
	    FileUtils.INSTANCE.closeConnectionOrStream(fc);
	}
    }

}

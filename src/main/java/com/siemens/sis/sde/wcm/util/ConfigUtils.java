package com.siemens.sis.sde.wcm.util;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

/**
 * General utility functions to get common values
 * from the configuration file.
 */
public class ConfigUtils {

// *******************************************************************************
// * constants
// *******************************************************************************
  private static final String DEFAULT_TRANSFER_FILE_PREFIX = "MAG8000";
  private static final String SMTP_PORT_NUMBER             = "SMTP_Port_Nr";
  private static final String UTIL_TEST_MAIL_SSL           = "UTIL_TestMailSSL";

  private static final String TRANSFER_FILE_PREFIX_PARAM  = "UTIL_TransferFilePrefix";
   /**
   * Singleton
   */
  public static ConfigUtils INSTANCE = new ConfigUtils();


//*******************************************************************************
//* constructors
//*******************************************************************************
 /**
  * Default constructor is not invoked (<code>INSTANCE</code> is used for all accesses) .
  * Exists only to defeat instantiation.
  */
  private ConfigUtils() {}


//*******************************************************************************
//* public methods
//*******************************************************************************
 /**
  * Returns the prefix of the transfer file.
  *
  * @return   the prefix of the transfer file as configured by {@link #TRANSFER_FILE_PREFIX_PARAM}
  *           or its default value if not configured, e.g. "MAG8000"
  *
  */
  public  String getTransferFilePrefix() {
    String filePrefix = ConfigurationManager.INSTANCE.getStringValue(TRANSFER_FILE_PREFIX_PARAM);
    filePrefix = (filePrefix == null ? DEFAULT_TRANSFER_FILE_PREFIX : filePrefix);
    return filePrefix;
  }

 /**
  * Returns the port number used by SMTP.
  *
  * @return                   the configured SMTP port number
  */
  public int getSmtpPort() {
    return ConfigurationManager.INSTANCE.getIntegerValue(SMTP_PORT_NUMBER);
  }

  public boolean useTestMailSSL() {
    int testMailSSL = ConfigurationManager.INSTANCE.getIntegerValue(UTIL_TEST_MAIL_SSL);
    if (testMailSSL == 1) return true;
    return false;
  }

}

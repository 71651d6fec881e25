package com.siemens.sis.sde.wcm.util.backupfile;

import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class BackupFile {

    // Method to create a backup file from the source file
    public void createBackup(String sourceFileUrl, String backupFileUrl) throws IOException {
        Logger.info("Starting the backup creation");
        FileConnection sourceFc = (FileConnection) Connector.open(sourceFileUrl);
        FileConnection backupFc = (FileConnection) Connector.open(backupFileUrl);

        try {
            if (sourceFc.exists()) {
                if (!backupFc.exists()) {
                    backupFc.create();
                }
                // an older, longer backup must not leave its tail
                backupFc.truncate(0);

                InputStream is = sourceFc.openInputStream();
                OutputStream os = backupFc.openOutputStream();

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }

                is.close();
                os.close();
                Logger.info("Backup created");
            } else {
                Logger.error("Source file does not exist. Backup creation aborted.");
            }
        } finally {
            sourceFc.close();
            backupFc.close();
        }
    }

    // Method to verify the source file and replace it with the backup if corrupted
    public void checkAndReplaceWithBackup(String sourceFileUrl, String backupFileUrl, boolean corrupted) throws IOException {
        Logger.info("Starting the backup verification process");
        FileConnection sourceFc = (FileConnection) Connector.open(sourceFileUrl);
        FileConnection backupFc = (FileConnection) Connector.open(backupFileUrl);
         
        try {
            if (sourceFc.exists() && backupFc.exists()) {
                boolean isCorrupted = isFileCorrupted(sourceFc,corrupted);

                if (isCorrupted) {
                    replaceWithBackup(sourceFc, backupFc);
                }
            } else {
            	Logger.error("Source or backup file does not exist. Replacement aborted");
            }
        } finally {
            sourceFc.close();
            backupFc.close();
        }
    }

 // Placeholder check: the caller tells whether the file is corrupted
    public boolean isFileCorrupted(FileConnection sourceFile,boolean corrupted) {
        return corrupted;
    }

    // Method to replace the source file with the content of the backup
    public void replaceWithBackup(FileConnection sourceFc, FileConnection backupFc) throws IOException {
    	Logger.info("Replacing with the backup file");
        InputStream is = backupFc.openInputStream();
        // the corrupted source may be longer than the backup
        sourceFc.truncate(0);
        OutputStream os = sourceFc.openOutputStream();

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }

        is.close();
        os.close();

        sourceFc.close();
        backupFc.close();
    }
    
    
    /*
    * verify INI file keys with a list of expected keys
    * @param filePath : URL to ini file in FFS
    * @return boolean TRUE/FALSE
    */
    public boolean verifyIniFileKeys(String filePath){
      Logger.info("20.<>: ---------------------------------------------START INI VERIFICATION---------------------------");
      FileConnection fc = null;
      InputStreamReader inputStreamReader = null;

      try {
          fc = (FileConnection) Connector.open(filePath);
          if (!fc.exists() || fc.isDirectory()) {
              return false; // File does not exist or is a directory
          }

          // Open the file using InputStreamReader
          inputStreamReader = new InputStreamReader(fc.openInputStream());
          StringBuffer stringBuilder = new StringBuffer();
          char[] buffer = new char[1024];
          int bytesRead;
          while ((bytesRead = inputStreamReader.read(buffer)) != -1) {
              stringBuilder.append(buffer, 0, bytesRead);
          }

          String iniFileContent = stringBuilder.toString();

         // Define the expected initialization keys
          String[] expectedKeys = {
              "SIM_PIN", "PLMN", "SMS_SMSC", "SMS_RegUser1",
              "SMS_RegUser2", "SMS_RegUser3", "SMS_Recipient1",
              "SMS_Recipient2", "SMS_Recipient3", "GPRS_APN",
              "GPRS_User", "GPRS_Pwd", "GPRS_DNS", "SMTP_Server",
              "SMTP_User", "SMTP_Pwd", "SMTP_ownAddress",
              "SMTP_Recipient1", "SMTP_Recipient2", "SMTP_Recipient3",
              "DLAlarm", "DLHealing", "DL1Thr", "DL2Thr", "DL3Thr",
              "DL4Thr", "DL5Thr", "DL6Thr", "DL7Thr", "DL8Thr",
              "DL1Destination", "DL2Destination", "DL3Destination",
              "DL4Destination", "DL5Destination", "DL6Destination",
              "DL7Destination", "DL8Destination", "UserDefinedString",
              "SMTP_Port_Nr", "SMS_Type", "SW_Revision_Nr", "FTP_Host",
              "FTP_Dir", "FTP_Port", "FTP_User", "FTP_Pass", "Timezone",
              "NTP_Server", "NTP_Port", "NTP_Timeout", "PWR_CSMode", "PWR_CSTimeout",
              "PWR_CSAwake", "UTIL_NDecimals", "UTIL_TransferFilePrefix",
              "UTIL_TestMailSSL", "RAT_CHG", "SigalThreshold_2G",
              "SigalThreshold_3G", "Waiting_Time", "FFS_LOG"
          };

          // Check if each expected key is present in the INI file
          for ( int i=0 ; i<expectedKeys.length ; i++){
        	  String expectedKey=expectedKeys[i];
               if (iniFileContent.indexOf(expectedKey + "=") == -1) {
            	   return false; // Key not found in the INI file
               }
               else{
            	   Logger.info("20.<>:- OK FOR--"+expectedKey);
               }
          }
          Logger.info("20.<>: ---------------------------------------------GOOD INI FILE---------------------------");
          return true; // All keys are present
      } catch (IOException e) {
    	  Logger.error("20Exception 1 found");
          e.printStackTrace();
          return false;
      } finally {
          // Close the input stream reader and file connection in the finally block
          if (inputStreamReader != null) {
              try {
                  inputStreamReader.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }

          if (fc != null) {
              try {
                  fc.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
    }
}

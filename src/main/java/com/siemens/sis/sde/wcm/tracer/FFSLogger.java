package com.siemens.sis.sde.wcm.tracer;

import com.siemens.sis.sde.wcm.command.mcu.McuComSetStringIdentifier;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Functionality for writing MIDlet Log messages to the FFS. As soon as
 * configuration settings indicate, this utility class will activate itself
 * (which includes creating a log-directory). It will also disable itself,
 * as soon as the configuration setting indicates so.
 * 
 */
public class FFSLogger {

    private static final int MAX_NUMBER_OF_FILES = 2;

    // TODO Check if the value is appropriate
    private static final int MAX_TOTAL_FILES_SIZE_IN_BYTES = 1024 * 512;

    private static final int MAX_FILE_SIZE_IN_BYTES = MAX_TOTAL_FILES_SIZE_IN_BYTES
            / MAX_NUMBER_OF_FILES;

    private static final String FFSLOGGER_DIR = "file:///A:/FFSLog/";

    private static final String FFSLOGGER_CONFIG_FLAG = "FFS_LOG";

    /**
     * Null indicates, that the logger has not been initialized at all. It might
     * have just been initialized, but not activated, depending on the
     * configuration settings.
     */
    private static Boolean isLoggerInitialized = null;

    /**
     * Flag indicating that upload of log-file has been requested and still
     * hasn't been confirmed (by calling transferFinished()).
     */
    private static boolean isUploadInProgress = false;

    /** Name of old log-file */
    private static String oldLogfileName = null;

    /**
     * Name of current log-file (log entries are taken down in this log-file as
     * long as maximum filesize is not exceeded with adding new entry)
     */
    private static String logfileName = null;

    /** Stream ready for receiving data to be logged */
    private static OutputStream outputStream = null;

    private static FileConnection logfile = null;

    private static Vector uploadFilenames = null;

    /** Mutual exclusion for accessing the logging resources */
    private static Object loggingResourcesMutex = new Object();

    /** StringBuffer for message composing */
    private static StringBuffer sb = new StringBuffer();

    /**
     * Utility function for copying all available bytes from an input stream to
     * an output stream.
     * 
     * @param is
     *            Input stream to read from
     * @param os
     *            Output stream to write to
     * @return true if copying was successful, false otherwise
     */
    private static boolean copyContents(InputStream is, OutputStream os) {
        Logger.debug("copyContents called.");
        if (is != null && os != null) {
            try {
                byte[] buffer = new byte[2048];
                int bytesRead = is.read(buffer);
                while (bytesRead > 0) {
                    os.write(buffer, 0, bytesRead);
                    bytesRead = is.read(buffer);
                }

                return true;
            } catch (IOException ioe) {
                Logger.error("Error while copying file contents.", ioe);
                return false;
            }
        }

        return false;
    }

    /**
     * Copies a log-file to the temp directory, which is exclusive for
     * preparation of files before uploading them.
     * 
     * @param sourceFilename
     *            File inside FFS log dir to be copied
     */
    private static void copyFileForUpload(String sourceFilename) {
        FileConnection source = null;
        InputStream is = null;
        FileConnection destination = null;
        OutputStream os = null;

        try {
            source = (FileConnection) Connector.open(FFSLOGGER_DIR
                    + sourceFilename);

            is = source.openInputStream();
        } catch (IOException ioe) {
            Logger.error("Error when opening source file to be copied.", ioe);
        }

        try {
            destination = (FileConnection) Connector
                    .open(ConfigurationManager.TEMP_FOLDER + sourceFilename);

            if (destination.exists()) {
                try {
                    destination.delete();
                } catch (IOException ioe) {
                    Logger.error("Error when deleting existing file "
                            + "with the same name as destination file.", ioe);
                }
            }

            destination.create();

            os = destination.openOutputStream();
        } catch (IOException ioe) {
            Logger.error("Error when opening/creating destination file.", ioe);
        }

        copyContents(is, os);

        try {
            // what failed to open above is null here
            if (os != null) {
                os.flush();
                os.close();
            }
            if (destination != null) {
                destination.close();
            }

            if (is != null) {
                is.close();
            }
            if (source != null) {
                source.close();
            }
        } catch (IOException ioe) {
            Logger.error("Error while releasing resources after "
                    + "copying of file", ioe);
        }
    }

    /**
     * Provides array of filenames that will be uploaded. New logfiles are
     * created after the list of files that need to be uploaded for diagnosis
     * is created.
     * 
     * @return List of filenames for being uploaded, empty if log-options is
     *         turned off
     */
    public static Vector getFilesForTransfer() {
        uploadFilenames = new Vector(MAX_NUMBER_OF_FILES);

        if (isLogConfigEnabled()) {
            isUploadInProgress = true;
            synchronized (loggingResourcesMutex) {
                // Only generate new file if previous file is available and
                // logging is enabled.
                if (outputStream != null && logfile != null) {
                    if (oldLogfileName != null) {
                        uploadFilenames.addElement(oldLogfileName);

                        copyFileForUpload(oldLogfileName);
                    }

                    releaseLoggingResources();
                    uploadFilenames.addElement(logfileName);

                    copyFileForUpload(logfileName);

                    acquireLoggingResources(generateNewLogfileName());
                }
            }
        }

        return uploadFilenames;
    }

    /**
     * Appends current log-file to another file given as a parameter. This
     * function is activated, if upload of files failed and logging must still
     * continue.
     * 
     * @param destinationFilename
     *            File to which the log-file will be appended
     */
    private static boolean appendLogfileToOtherFile(String destinationFilename) {
        boolean result = false;

        synchronized (loggingResourcesMutex) {
            long filesize = 0;
            try {
                filesize = logfile.fileSize();
            } catch (IOException ioe) {
                Logger.error("Error while checking filesize of "
                        + "file being appended.", ioe);
                return false;
            }

            // If filesize == 0, return value can be anything, i.e. false,
            // because a problem with copy action didn't really occur.
            // As soon as filesize is greater than 0, result will get the return
            // value of copyContents in the next if-statement.
            if (filesize > 0) {
                InputStream is = null;
                FileConnection destination = null;
                OutputStream os = null;

                try {
                    is = logfile.openInputStream();

                    destination = (FileConnection) Connector
                            .open(FFSLOGGER_DIR + destinationFilename);

                    os = destination.openOutputStream(MAX_FILE_SIZE_IN_BYTES);

                    result = copyContents(is, os);

                    os.flush();
                    os.close();
                    destination.close();

                    is.close();
                } catch (IOException ioe) {
                    Logger.error("Error while acquiring or releasing "
                            + "resources for content appending.", ioe);

                    return false;
                }
            }
        }

        return result;
    }

    /**
     * Confirmation of transfer result.
     * 
     * @param isUploaded
     *            True if files were successfully uploaded
     */
    public static void transferFinished(boolean isUploaded) {
        // Ignore call if upload of files has not been requested previously
        if (isUploadInProgress) {
            isUploadInProgress = false;

            // Delete temporary files
            for (int i = 0; i < uploadFilenames.size(); ++i) {
                deleteFile(ConfigurationManager.TEMP_FOLDER,
                        (String) uploadFilenames.elementAt(i));

                // If files were successfully uploaded, delete all old logfiles
                if (isUploaded) {
                    deleteFile(FFSLOGGER_DIR,
                            (String) uploadFilenames.elementAt(i));

                    // Old logfile has been removed, therefore this variable is
                    // no longer valid
                    oldLogfileName = null;
                }
            }

            // New logfile must be reset again to previous value.
            // When unsuccessful upload condition occurs,
            // current log-file has to be appended to the previous log-file.
            if (!isUploaded && uploadFilenames.size() > 0) {
                Logger.warn("Failed to upload logfile, reconfiguring FFSLogger "
                        + "to use previous file.");

                String lastFilename = (String) uploadFilenames
                        .lastElement();

                synchronized (loggingResourcesMutex) {
                    if (appendLogfileToOtherFile(lastFilename)) {
                        releaseLoggingResources();

                        deleteFile(FFSLOGGER_DIR, logfileName);

                        // File in use is the previous file
                        acquireLoggingResources(lastFilename);
                    }
                }
            }
        }
    }

    /**
     * Method called before a message is attempted to write into the log-file.
     * If the current file (or rather it's filesize) is full, this method writes
     * the log-file to another file (and creates new current log-file).
     * 
     * @param newMessageLength
     */
    private static void rotateFileIfNeeded(int newMessageLength) {
        long currentSize = MAX_FILE_SIZE_IN_BYTES;

        try {
            currentSize = logfile.fileSize();
        } catch (IOException ioe) {
            Logger.error("Error when obtaining logfile's size.", ioe);
        }

        // Rotation requirements: file size exceeded MAX_FILE_SIZE_IN_BYTES,
        // incoming message exceeds EOF
        if (currentSize + newMessageLength <= MAX_FILE_SIZE_IN_BYTES) {
            return;
        }

        Logger.info("Rotating FFSLogger's logfile, since it exceeds "
                + "MAX_FILE_SIZE_IN_BYTES");

        // Delete the older File
        if (oldLogfileName != null) {
            deleteFile(FFSLOGGER_DIR, oldLogfileName);
        }

        oldLogfileName = logfileName;

        releaseLoggingResources();
        acquireLoggingResources(generateNewLogfileName());
    }

    /**
     * Writes a message to the FFS logfile.
     * 
     * @param message
     *            String to be written to the logfile.
     */
    private static void writeMessage(String message) {
        synchronized (loggingResourcesMutex) {
            try {
                if (!isLogConfigEnabled()) {
                    return;
                }

                // Prepend message time and new line character to the message
                // Send timestamp of the current system
                sb.setLength(0);
                sb.append(System.currentTimeMillis());
                sb.append(": ");
                sb.append(message);
                sb.append("\n");

                String fullMessage = sb.toString();

                rotateFileIfNeeded(fullMessage.length());

                try {
                    // Message is written encoded as US-ASCII
                    outputStream.write(fullMessage.getBytes("US-ASCII"));
                    
                    outputStream.flush();
                } catch (IOException ioe) {
                    Logger.error("Exception while writing to FFS logfile.", ioe);
                }
            } catch (Exception ex) {
                Logger.error("Error while logging to flash file system: ", ex);
            }

            // Clear contents of StringBuffer
            sb.setLength(0);
        }
    }

    public static void info(String message) {
        Logger.info(message);
        writeMessage(message);
    }

    public static void error(String message) {
        Logger.error(message);
        writeMessage(message);
    }

    public static void warn(String message) {
        Logger.warn(message);
        writeMessage(message);
    }

    public static void debug(String message) {
        Logger.debug(message);
        writeMessage(message);
    }

    /**
     * Acquires resources necessary for log file writing.
     * 
     * @param filename
     *            Filename of logfile to be used. If it doesn't exist, it's
     *            gonna be created.
     */
    private static void acquireLoggingResources(String filename) {
        logfileName = filename;
        Logger.debug("Filename of FFS logfile to be used/created: "
                + logfileName);

        synchronized (loggingResourcesMutex) {
            try {
                logfile = (FileConnection) Connector
                        .open(FFSLOGGER_DIR + logfileName);

                if (!logfile.exists()) {
                    logfile.create();
                }

                outputStream = logfile.openOutputStream(
                        MAX_FILE_SIZE_IN_BYTES);
            } catch (IOException ioe) {
                Logger.error("IOException while acquiring resources "
                        + "of logfile.", ioe);
                return;
            }
        }
    }

    /**
     * Deletes a file from flash file system.
     * 
     * @param dir
     *            Directory where the file is
     * @param filename
     *            Name of the file to be deleted
     */
    private static void deleteFile(String dir, String filename) {
        Logger.debug("Deleting file: " + dir + filename);

        try {
            FileConnection fc = (FileConnection) Connector.open(dir + filename);

            if (fc.exists()) {
                fc.delete();
                fc.close();
            }
        } catch (IOException ioe) {
            Logger.error("Error deleting file: " + filename + ", from dir: "
                    + dir, ioe);
        }
    }

    /**
     * Generates a new logfile name based on current time and MCU identifier.
     * 
     * @return New log filename
     */
    private static String generateNewLogfileName() {
        final long secondsSinceEpoch = System.currentTimeMillis() / 1000;

        return "log_" + McuComSetStringIdentifier.getIdentifier() + "_"
                + secondsSinceEpoch + ".txt";
    }

    /**
     * Validates log directory content. Makes sure that only maximum of 2 newest
     * logfiles are present.
     * 
     * @param logDir
     *            FileConnection object with the directory to be validated
     */
    private static void validateLogDirContent(FileConnection logDir) {
        try {
            Enumeration dirListing = logDir.list("log_*", true);

            String candidate = null;
            Vector filenames = new Vector(MAX_NUMBER_OF_FILES, 1);

            while (dirListing.hasMoreElements()) {
                candidate = (String) dirListing.nextElement();

                // Initialize logfileName
                if (filenames.size() == 0) {
                    Logger.debug("First file found: " + candidate);
                    filenames.addElement(candidate);

                    continue;
                }

                // Increment date format is used in the name of the logfiles,
                // therefore finding the newest file reduces to finding the file
                // with filename whose comparison yields the highest return
                // value.
                if (candidate.compareTo((String) filenames.elementAt(0)) > 0) {
                    Logger.debug(candidate + " seems to be the newest file "
                            + "at the moment.");

                    filenames.insertElementAt(candidate, 0);

                    continue;
                }

                if (filenames.size() >= MAX_NUMBER_OF_FILES
                        && candidate.compareTo((String) filenames
                                .elementAt(1)) > 0) {
                    Logger.debug(candidate + " seems to be the second newest "
                            + "at the moment.");

                    filenames.insertElementAt(candidate, 1);

                    continue;
                }

                // Candidate is older than any of the 2 newest logfiles
                Logger.debug(candidate + " older than " + MAX_NUMBER_OF_FILES
                        + " newest files.");
                filenames.addElement(candidate);
            }

            // Delete excessive files
            if (filenames.size() > MAX_NUMBER_OF_FILES) {
                for (int i = MAX_NUMBER_OF_FILES; i < filenames.size(); ++i) {
                    deleteFile(FFSLOGGER_DIR, (String) filenames.elementAt(i));
                }
            }

            // Set log-file properties
            if (filenames.size() >= MAX_NUMBER_OF_FILES) {
                logfileName = (String) filenames.elementAt(0);
                oldLogfileName = (String) filenames.elementAt(1);

                Logger.debug("Setting logfileName: " + logfileName
                        + " and oldLogfileName: " + oldLogfileName);
            } else if (filenames.size() == 1) {
                Logger.debug("Setting logfileName");
                logfileName = (String) filenames.elementAt(0);

                Logger.debug("Setting logfileName: " + logfileName);
            }
        } catch (IOException ioe) {
            Logger.error("IOException while validating log directory.", ioe);
            return;
        }
    }

    /**
     * Provides logging directory inside FFS. The directory is created if it
     * doesn't exist.
     */
    private static void prepareLoggingDir() {
        FileConnection logDir = null;
        try {
            logDir = (FileConnection) Connector.open(FFSLOGGER_DIR);

            if (!logDir.exists()) {
                logDir.mkdir();
            }

            // Remove excessive old log-files and pick up the existing ones
            validateLogDirContent(logDir);

            logDir.close();
        } catch (IOException ioe) {
            Logger.error("Error while preparing logging directory.", ioe);
            return;
        }
    }

    /**
     * Prepares logging directory, sets logfileName and acquires output stream.
     * Method may only be executed if logging configuration is set to enabled.
     */
    private static void enableLogging() {
        prepareLoggingDir();
        // No existing logfile found, start a new one
        acquireLoggingResources(logfileName != null ? logfileName
                : generateNewLogfileName());
    }

    /** Flushes and closes log-file connection */
    public static void releaseLoggingResources() {
        synchronized (loggingResourcesMutex) {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

                if (logfile != null) {
                    logfile.close();
                }
            } catch (IOException ioe) {
                Logger.error("IOException while releasing outputStream.", ioe);
            }

            outputStream = null;
            logfile = null;
        }
    }

    /** Closes log-file connection, if it is open */
    private static void disableLogging() {
        releaseLoggingResources();
    }

    /**
     * Logging functionality status (as indicated in configuration).
     * 
     * @return true if logging is enabled in configuration, false if not.
     */
    private static boolean isLogConfigEnabled() {
        boolean enabledInConfig = false;

        // Configuration is only evaluated once FFSLogger has been initialized
        if (isLoggerInitialized != null) {
            enabledInConfig = (ConfigurationManager.INSTANCE
                    .getIntegerValue(FFSLOGGER_CONFIG_FLAG) != 0);

            // Logging configuration has changed since the last check
            if (enabledInConfig != isLoggerInitialized.booleanValue()) {
                if (enabledInConfig) {
                    Logger.info("Enabling FFS logging.");

                    enableLogging();
                    isLoggerInitialized = new Boolean(true);
                } else {
                    Logger.info("Disabling FFS logging.");

                    disableLogging();
                    isLoggerInitialized = new Boolean(false);
                }
            }
        }

        return enabledInConfig;
    }

    /**
     * Initialization function. Marks the logger as initialized and applies
     * the current logging configuration.
     * 
     */
    public static void init() {
        isLoggerInitialized = new Boolean(false);

        isLogConfigEnabled();
    }

    // Empty private constructor, since this is util class
    private FFSLogger() {
    }
}

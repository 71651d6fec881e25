/*
 * Wraps FileConnection calls on the flash drive behind ROOT, and each path argument is a relative
 * path appended straight after it. openFile opens a file read-write, creating it if missing and
 * rejecting directories, and renameFile builds on it. closeFile and clearFile accept null and
 * report success as a boolean, and getSubDirNames keeps only those listed entries that open as
 * directories. Failures are logged and turned into null, false or an empty Vector rather than
 * thrown, so callers must check what they get back.
 */
package com.siemens.sis.sde.wcm.tracer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Utilities for file handling on the flash file system.
 * 
 */
public final class FileUtils {

    static final String ROOT = "file:///A:/";
    static final String STARTUPACTIONPATH = "settings/startup.action";
    static final String FILE_AYTERMINAL = "settings/ayterminal.ini";

    /**
     * Truncating to zero empties the file but keeps both the file and the connection. Only an
     * IOException is caught, so any unchecked exception from truncate reaches the caller.
     */
    static boolean clearFile(FileConnection fc) {
        Logger.debug("14.clearFile: fc=" + fc);

        if (fc != null) {
            try {
                fc.truncate(0);
                return true;

            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Closes existing connection to a FileConnection.
     *
     */
    static boolean closeFile(FileConnection fc) {
        // False means either a null argument or a failed close, so it does not by itself show that
        // a connection is still open.
        Logger.debug("14.closeFile: fc=" + fc);

        if (fc != null) {
            try {
                fc.close();
                return true;

            } catch (IOException e) {
                return false;
            }
        }

        return false;
    } //closeFile

    /**
     * Returns a list of sub directories of the given dirName.
     *
     * The path has to be without the root ("/").
     */
    static Vector getSubDirNames(String dirName) {
        final String mname = "14.getSubDirNames: ";
        Logger.debug(mname + "dirName=" + dirName);
        Logger.memory();

        // This is only the starting capacity; the Vector grows if there are more sub-directories.
        final int MAX_SUB_DIRS = 4;
        Vector dirs = new Vector (MAX_SUB_DIRS);
        FileConnection fconn = null;
        Enumeration listing = null;

        try {
            fconn = (FileConnection) Connector.open(ROOT + dirName, Connector.READ);
        } catch (IOException e) {
            Logger.error(mname + "Creating FileConnection failed.", e);
            return dirs;
        }

        if (fconn != null) {
            if (fconn.exists()) {
                if (fconn.isDirectory()) {
                    try {
                        // FileConnection.list marks directory entries with a trailing '/', which
                        // the trimming below relies on.
                        listing = fconn.list();

                    } catch (IOException e) {
                        Logger.error(mname + "Listing of provided directory failed", e);

                        closeFile(fconn);
                        fconn = null;
                        listing = null;
                        return dirs;
                    }

                    while (listing.hasMoreElements()) {
                        String subDirName = (String) listing.nextElement();
                        FileConnection fc;

                        try {
                            // Each entry is opened only to ask isDirectory. If it cannot be opened
                            // it is skipped, so the result can miss entries without any sign of
                            // it.
                            fc = (FileConnection) Connector.open(ROOT + dirName + subDirName, Connector.READ);
                        } catch (IOException e) {
                            Logger.error(mname + "Creating FileConnection failed.", e);
                            continue;
                        }

                        // only sub-directories must be processed, regular files ignored
                        if (fc.isDirectory()) {
                            // Cutting at the first '/' turns "logs/" into "logs". Plain files have
                            // no slash and never get here.
                            final int idx = subDirName.indexOf('/');
                            subDirName = subDirName.substring(0, idx);
                            dirs.addElement(subDirName);
                        }

                        try {
                            // Closing each child connection inside the loop stops one connection
                            // per entry from staying open.
                            fc.close();
                        } catch (IOException e) {
                            Logger.error(mname + "Closing FileConnection failed", e);
                        }

                        fc = null;
                    }

                    listing = null;

                    closeFile(fconn);
                    fconn = null;

                } else {
                    // Both this branch and the missing-path one below close the connection and
                    // return an empty Vector.
                    Logger.warn(mname + "Provided parameter is not a directory.");

                    closeFile(fconn);
                    fconn = null;
                }
            } else {
                Logger.warn(mname + "Provided parameter does not exist.");

                closeFile(fconn);
                fconn = null;
            }

        } else {
            Logger.warn(mname + "FileConnection is null.");
        }

        // Every failure path returns the empty Vector, never null.
        return dirs;
    } //getSubDirNames

    /**
     * Returns an open FileConnection for the given file.
     *
     */
    static FileConnection openFile(String fileNamePath) {
        final String mname = "14.openFile: ";
        Logger.debug(mname + "fileNamePath=" + fileNamePath);

        FileConnection fconn = null;

        try {
            // READ_WRITE mode lets callers such as clearFile truncate or write through the
            // returned connection.
            fconn = (FileConnection) Connector.open(ROOT + fileNamePath,
                    Connector.READ_WRITE);
        } catch (IOException e) {
            Logger.error(mname + "Creating FileConnection failed. ", e);
            fconn = null;
        }

        if (fconn != null) {
            // Opening a path that does not exist creates an empty file there as a side effect.
            if (!fconn.exists()) {
                try {
                    fconn.create();
                } catch (IOException e) {
                    Logger.error(mname + "File creation failed. ", e);

                    fconn = null;
                    return fconn;
                }
            }

            // When the path names a directory, it is deleted, the connection is closed and null is
            // returned.
            if (fconn.isDirectory()) {
                Logger.warn(mname + "Parameter is not a filename. ");

                try {
                    fconn.delete();
                } catch (IOException e) {
                    Logger.error(mname + "Directory deletion failed", e);
                }

                try {
                    fconn.close();
                } catch (IOException e) {
                    Logger.error(mname + "Closing FileConnection failed.", e);
                }

                fconn = null;
            }
        }

        // The caller owns any non-null connection and must close it, for example with closeFile.
        return fconn;

    } // openFile

    /**
     * Renames a file.
     *
     */
    static boolean renameFile(String fileNamePath, String newFileName) {
        Logger.debug("14.renameFile: fileNamePath=" + fileNamePath
                + " newFileName=" + newFileName);

        // Because this goes through openFile, a missing fileNamePath is created empty and then
        // renamed instead of failing.
        FileConnection fconn = openFile(fileNamePath);

        if (fconn != null) {
            try {
                // FileConnection.rename takes a bare name, not a path, so the file stays in its
                // directory.
                fconn.rename(newFileName);

                closeFile(fconn);
                fconn = null;
                return true;

            } catch (IOException e) {
                closeFile(fconn);
                fconn = null;
                return false;
            }
        }

        return false;

    } // renameFile

    /**
     * Empty private constructor, since this is an Util class.
     */
    private FileUtils() {
        // No-op
    } 

} // eof FileUtils

/*
 * Formats and prints trace messages at six severity levels through System.out. A static threshold
 * filters the messages, and a static output choice affects both the formatting and where the
 * platform sends standard output. Each public logging method compares its own level constant with
 * the threshold and, if it passes, hands the text to writeMessage. writeMessage builds the line in
 * one shared buffer under a lock: a 13-digit zero-padded clock value, a six-character label, then
 * the message. With the ASC1 output the line is wrapped in ANSI colour codes and error stack
 * traces are printed as well, while setLevel and setOutput are the configuration entry points, the
 * latter also redirecting system output through EHS6Connector.
 */
package com.siemens.sis.sde.wcm.tracer;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * <p>Description: Tracing class </p>
 */

public final class Logger {

    //-----------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------
    private static final byte LVL_DEBUG     = 1;
    private static final byte LVL_INFO      = 2;
    private static final byte LVL_MEMORY    = 3;
    private static final byte LVL_WARN      = 5;
    private static final byte LVL_ERROR     = 7;
    private static final byte LVL_NONE      = 8;

    /**
     * A message prints when the threshold is at most its level constant. So a threshold of NONE
     * (8) still lets TEST (99) messages through, and a threshold of TEST lets only test messages
     * pass.
     */
    private static final byte LVL_TEST = 99;

    /**
     * Threshold checked by every logging method; it starts at DEBUG, so everything prints until
     * setLevel changes it.
     */
    private static       int  level         = LVL_DEBUG;

    private static final byte OUTPUT_USB3   = 4;
    private static final byte OUTPUT_USB1   = 3;
    private static final byte OUTPUT_USB    = 2;
    private static final byte OUTPUT_ASC1   = 1;
    private static final byte OUTPUT_FILE   = 0;
    private static final byte OUTPUT_NULL   = -1;

    /**
     * Read only to detect ASC1, which switches on colour codes and stack traces; the other values
     * differ only in the setSysOutput call made when they are chosen.
     */
    private static byte       output          = OUTPUT_NULL;

    /**
     * Shared line buffer reused by every writeMessage call; it stays locked for the whole build
     * and print, so lines from different threads do not interleave.
     */
    private static StringBuffer sb          = new StringBuffer();

    private final static String STR_LVL_DEBUG = "DEBUG";
    private final static String STR_LVL_ERROR = "ERROR";
    private final static String STR_LVL_INFO  = "INFO";
    private final static String STR_LVL_MEM   = "MEM";
    private final static String STR_LVL_WARN  = "WARN";
    private final static String STR_LVL_NONE  = "NONE";
    private final static String STR_LVL_TEST  = "TEST";

    private final static String STR_OUTPUT_USB  = "USB";
    private final static String STR_OUTPUT_USB1 = "USB1";
    private final static String STR_OUTPUT_USB3 = "USB3";
    private final static String STR_OUTPUT_ASC1 = "ASC1";
    private final static String STR_OUTPUT_FILE = "FILE";

    /**
     * Printed after a stack trace, line feed before carriage return.
     */
    private static final String NEW_LINE = "\n\r";

    private static final char ESC = (char) 27;
    /**
     * ANSI SGR sequences, each printed right after ESC: bold text on a black background, white for
     * debug, cyan for memory, green for info, yellow for warn and red for error; the test colour
     * below is magenta.
     */
    private static final String ESC_DEBUG = "[1;37;40m";
    private static final String ESC_MEM   = "[1;36;40m";
    private static final String ESC_INFO  = "[1;32;40m";
    private static final String ESC_WARN  = "[1;33;40m";
    private static final String ESC_ERROR = "[1;31;40m";

    private static final String ESC_TEST  = "[1;35;40m";

    /**
     * Clock value of the most recent header, overwritten on each printed line.
     */
    private static long timestampNew = 0;
    /**
     * Last free-memory reading taken by memory().
     */
    private static long freeMemory   = 0;

    /**
     * Runtime total memory at class load minus 189 KiB (193536 bytes); e.g. 2,000,000 gives
     * 1,806,464. The padded text is computed once because the value never changes.
     */
    private static final long   TOTAL_MEMORY = Runtime.getRuntime().totalMemory() - (189 * 1024);
    private static final String TOTAL_MEMORY_WITH_ZEROS = addZeros(TOTAL_MEMORY, 6);


    //-----------------------------------------------------------------------------------------------------
    // Public Functions
    //-----------------------------------------------------------------------------------------------------
    /**
     * Log a debug message.
     * @param msg Message to be logged.
     */
    public static void debug(String msg)
    {
        // Debug passes only when the threshold is DEBUG (1), the lowest value.
        if (level > LVL_DEBUG) return;

        writeMessage(LVL_DEBUG, msg);
    }

    /**
     * Log an error message without exception.
     * @param msg Message to be logged.
     */
    public static void error(String msg)
    {
        // Errors print at every threshold up to ERROR (7); only NONE and TEST suppress them.
        if (level > LVL_ERROR) return;

        writeMessage(LVL_ERROR, msg);
    }

    /**
     * Log an error message
     * @param msg Error message
     * @param e Exception
     */
    public static void error(String msg, Throwable e)
    {
        if (level > LVL_ERROR) return;

        // The exception text follows a space, e.g. ("Send failed", exception message "timeout")
        // prints "Send failed timeout".
        writeMessage(LVL_ERROR, msg + ' ' + e.getMessage());

        // Stack traces go only to the ASC1 output, printed after the formatted line and followed
        // by NEW_LINE.
        if (Logger.output == OUTPUT_ASC1 && e != null)
        {
            e.printStackTrace();
            System.out.print(NEW_LINE);
        }
    }

    /**
     * Log an information message
     * @param msg Message to be logged.
     */
    public static void info(String msg)
    {
        if (level > LVL_INFO) return;

        writeMessage(LVL_INFO, msg);
    }

    /**
     * Log the status message of memory
     */
    public static void memory()
    {
		// Garbage collection runs before the threshold check, so it happens on every call even
		// when the memory line is suppressed.
		System.gc(); // Make sure a call to free will return the correct value

        // MEMORY (3) cannot be chosen through setLevel; memory lines print when the threshold is
        // DEBUG or INFO.
        if (level > LVL_MEMORY) return;

        freeMemory    = Runtime.getRuntime().freeMemory();

        // A local buffer, separate from the shared field, so the shared one is touched only inside
        // writeMessage's lock; e.g. "Free:045312/Total:1806464/Threads:4".
        StringBuffer sb = new StringBuffer();
        sb.append("Free:");
        sb.append(addZeros(freeMemory, 6));
        sb.append("/Total:");
        sb.append(TOTAL_MEMORY_WITH_ZEROS);
        sb.append("/Threads:");
        sb.append(Thread.activeCount());

        writeMessage(LVL_MEMORY, sb.toString());
    }

    /**
     * Log a test message.
     * @param msg Message to be logged.
     */
    public static void test(String msg)
    {
        // Test messages pass at every threshold setLevel can set, since the highest is TEST (99)
        // itself.
        if (level > LVL_TEST) return;

        writeMessage(LVL_TEST, msg);
    }

    /**
     * Log a warning message.
     * @param msg Warning message.
     */
    public static void warn(String msg)
    {
        // Warnings print for thresholds DEBUG, INFO and WARN.
        if (level > LVL_WARN) return;

        writeMessage(LVL_WARN, msg);
    }

    /**
     * Left-pads the decimal text with zeros up to maxDigits but never truncates: addZeros(42, 6)
     * gives "000042", and addZeros(1806464, 6) stays "1806464".
     */
    private static String addZeros(long value, int maxDigits) {
        String sValue = Long.toString(value);
        while (sValue.length() < maxDigits) {    // sValue is shorter than maxDigits
            sValue = '0' + sValue;
        }
        return sValue;
    }

    /**
     * Reads the clock, keeps the value in timestampNew and pads it to 13 digits, e.g. 1000 becomes
     * "0000000001000".
     */
    private static String getHeader() {
        timestampNew = Clock.INSTANCE.getTimeMillis();
        return addZeros(timestampNew, 13);
    }

    /**
     * Builds one line as header, '-', a label padded to six characters including the colon
     * ("DEBUG:", "INFO :", "MEM  :"), then msg, so messages line up in columns. An unknown lvl
     * throws IllegalArgumentException, though each public caller passes one of the six constants.
     */
    private static void writeMessage(byte lvl, String msg)
    {
        // The lock on the shared buffer covers clearing, building and printing, so concurrent
        // callers each get a whole line.
        synchronized (sb) {
            sb.setLength(0);
            // On ASC1 the colour sequence comes before the header, and a reset sequence follows
            // the message.
            if (output == OUTPUT_ASC1)
            {
                sb.append(ESC);
                switch (lvl)
                {
                    case LVL_DEBUG: {
                        sb.append(ESC_DEBUG);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_DEBUG);
                        sb.append(':');
                        break;
                    }
                    case LVL_INFO: {
                        sb.append(ESC_INFO);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_INFO);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_MEMORY: {
                        sb.append(ESC_MEM);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_MEM);
                        sb.append(' ');
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_WARN: {
                        sb.append(ESC_WARN);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_WARN);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_ERROR: {
                        sb.append(ESC_ERROR);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_ERROR);
                        sb.append(':');
                        break;
                    }

                    case LVL_TEST : {
                        sb.append(ESC_TEST);
                        sb.append( getHeader() );
                        sb.append('-');
                        sb.append(STR_LVL_TEST);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }

                    default:
                        throw new IllegalArgumentException("35.writeMessage: lvl="+lvl);
                }

                sb.append(msg);
                // ESC[0m resets the attributes so the colour does not carry into later output such
                // as stack traces.
                sb.append(ESC);
                sb.append("[0m");

            } else {
                // Plain form, e.g. "0000000001000-WARN :low battery".
                sb.append( getHeader() );
                switch (lvl) {
                    case LVL_DEBUG: {
                        sb.append('-');
                        sb.append(STR_LVL_DEBUG);
                        sb.append(':');
                        break;
                    }
                    case LVL_INFO: {
                        sb.append('-');
                        sb.append(STR_LVL_INFO);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_MEMORY: {
                        sb.append('-');
                        sb.append(STR_LVL_MEM);
                        sb.append(' ');
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_WARN: {
                        sb.append('-');
                        sb.append(STR_LVL_WARN);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }
                    case LVL_ERROR: {
                        sb.append('-');
                        sb.append(STR_LVL_ERROR);
                        sb.append(':');
                        break;
                    }
                    case LVL_TEST : {
                        sb.append('-');
                        sb.append(STR_LVL_TEST);
                        sb.append(' ');
                        sb.append(':');
                        break;
                    }


                    default:
                    throw new IllegalArgumentException("35.writeMessage: lvl="+lvl);
                }
                sb.append(msg);
            }

            // The buffer is cleared again after printing so it holds no message text between
            // calls.
            System.out.println(sb.toString());
            sb.setLength(0);
        }
    }


   //-----------------------------------------------------------------------------------------------------
   // Configuration Functions
   //-----------------------------------------------------------------------------------------------------
	/**
	 * Set the logging level
	 *
	 * @param newLevel	New level of tracing.
	 */
	public static void setLevel(String newLevel)
	{
		// Names match case-sensitively. Null suppresses all but test output, and any unrecognised
		// name, including "MEM", falls back to DEBUG.
		if (newLevel == null) {
            level = LVL_NONE;
        } else if (newLevel.equals(STR_LVL_DEBUG)) {
            level = LVL_DEBUG;
        } else if (newLevel.equals(STR_LVL_INFO)) {
            level = LVL_INFO;
        } else if (newLevel.equals(STR_LVL_WARN)) {
            level = LVL_WARN;
        } else if (newLevel.equals(STR_LVL_ERROR))
        {
            level = LVL_ERROR;
        } else if (newLevel.equals(STR_LVL_NONE))
        {
            level = LVL_NONE;
        } else if (newLevel.equals(STR_LVL_TEST))
        {
            level = LVL_TEST;
        } else
        {
            level = LVL_DEBUG;
        }
	}

	/**
	 * Set the logging output: USB, USB1, USB3, ASC1 or FILE; anything else disables the output.
	 *
	 * @param newOutput	New output
     */
	public static void setOutput(String newOutput)
	{
		// Names match ignoring case; each choice stores its constant and passes its own selector
		// byte to setSysOutput. Null and unknown names both select OUTPUT_NULL with the same
		// selector.
		if (newOutput == null)
		{
			output = OUTPUT_NULL;
            EHS6Connector.INSTANCE.setSysOutput((byte) 3, 0, "" /* is not used */);
        } else if ( newOutput.equalsIgnoreCase(STR_OUTPUT_USB) ) {
            output = OUTPUT_USB;
            EHS6Connector.INSTANCE.setSysOutput((byte) 4, 0, "" /* is not used */);
        } else if ( newOutput.equalsIgnoreCase(STR_OUTPUT_USB1) ) {
            output = OUTPUT_USB1;
            EHS6Connector.INSTANCE.setSysOutput((byte) 5, 0, "" /* is not used */);
        } else if ( newOutput.equalsIgnoreCase(STR_OUTPUT_USB3) ) {
            output = OUTPUT_USB3;
            EHS6Connector.INSTANCE.setSysOutput((byte) 6, 0, "" /* is not used */);
        } else if ( newOutput.equalsIgnoreCase(STR_OUTPUT_ASC1) ) {
            output = OUTPUT_ASC1;
            EHS6Connector.INSTANCE.setSysOutput((byte) 1, 0, "" /* is not used */);
        } else if ( newOutput.equalsIgnoreCase(STR_OUTPUT_FILE) ) {
            // FILE first makes sure the log directory exists, creating it if needed.
            FileConnection fconn = null;
            try {
                fconn = (FileConnection)Connector.open("file:///A:/log/",Connector.READ_WRITE);
                if (!fconn.exists()) {
                    fconn.mkdir();
                }
                fconn.close();
                fconn = null;
            } catch (IOException e) {
                try {
                    if (fconn != null) {
                        fconn.close();
                    }
                } catch (IOException ex) {
                    Logger.error("35.setOutput: ",ex);
                }
                fconn = null;
                // A failure is only logged, with the previous output setting still active; FILE is
                // selected below anyway and the connector is pointed at a log file in that
                // directory.
                Logger.error("35.setOutput: ", e);
            }

            output = OUTPUT_FILE;
            EHS6Connector.INSTANCE.setSysOutput((byte) 2, 10000, "a:/log/wcm.log");
        } else {
            output = OUTPUT_NULL;
            EHS6Connector.INSTANCE.setSysOutput((byte) 3, 0, "" /* is not used */);
        }
	}

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
    }
}

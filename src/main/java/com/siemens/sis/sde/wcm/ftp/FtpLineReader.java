package com.siemens.sis.sde.wcm.ftp;

import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

//extend the stream and enable bufferless read of single lines
class FtpLineReader {
    /** Maximum number of seconds to wait for this line to be read. */
    private static final int READER_TIMEOUT = 60;
    
    private char oldChar = 0;
    private char newChar = 0;
    
    private final FtpLineReader.ReaderThread readerThread;
    
    public FtpLineReader(InputStream in) {
        readerThread = new ReaderThread(this, in);
        readerThread.start();
    }

    public String readLine(boolean hasMore) throws IOException {
        return readerThread.readLine(READER_TIMEOUT, hasMore);
    }
   
    private boolean isNewline(char current, char next){
        if(current == '\r' && next == '\n' ){
            return true;
        }
        return false;
    }
    /**
     * Close reader stream and stop reading thread
     * @throws IOException
     */
    public void close() throws IOException{
        Logger.error("40.reader.close().");
        readerThread.stopReading(); //interrupt
    }
    
    /**
     * Reader thread which is responsible for reading a whole line (until line delimiter or
     * until time out). This way blocking on broker stream read is avoided.
     */
    private static class ReaderThread extends Thread {
        /** Maximum number of seconds to wait until the previous line has been taken. */
        private static final int START_TIMEOUT = 15; 
        
        final FtpLineReader lineReader;
        private final Object lineLock;
        private final InputStream is; //to read from when the line is ready
        private volatile boolean isLineReady;
        private volatile boolean hasMoreLines;
        private volatile String line;
        
        public ReaderThread(FtpLineReader reader, InputStream is) {
              this.lineReader = reader;
            this.lineLock = new Object();
            this.isLineReady = false;
            this.hasMoreLines = true;
            this.is = is;
        }
        
        public void run() {
            StringBuffer buffer = new StringBuffer();
            while (hasMoreLines) {
                
                lineReader.newChar = lineReader.oldChar = 0;
                buffer.setLength(0);
                
                // wait till the current line has been processed!!! (was requested!)
                int timeout = START_TIMEOUT;
                synchronized (lineLock) {
                    try {
                        while (isLineReady && timeout-- > 0) {
                            lineLock.wait(1000);
                        }
                    } catch(InterruptedException ex){
                        Logger.debug("40.reader.readLine() - timeout.");
                    }
                    if (!hasMoreLines) {
                        Logger.debug("40.reader.readLine() - no more lines!");
                        return;
                    }
                }
                
                try {
                    while (true) {
                        //<line> -::= <string><CRLF>
                        if(lineReader.isNewline(lineReader.oldChar, lineReader.newChar)){
                            //remove the \r\n
                            if (buffer.length() > 2) {
                                buffer.delete(buffer.length()-2, buffer.length());
                            }
                            break;
                        }
                        
                        // read the next char from the broker stream
                        lineReader.oldChar = lineReader.newChar; //store previous char
                        int c = is.read();
                        if (c < 0) {
                            throw new IOException("end of stream");
                        }
                        lineReader.newChar = (char)c;
                        
                        buffer.append(lineReader.newChar);
                    }
                } catch (InterruptedIOException ex) { //timeout 
                    Logger.info(new StringBuffer().append("40.reader.run() - ").append( (ex == null) ? "null" : ex.getMessage()).toString());
                    hasMoreLines = false;
                    FileUtils.INSTANCE.closeConnectionOrStream(is);
                } catch (IOException ex) { //other IO
                    Logger.error(new StringBuffer().append("40.reader.run() - ").append( (ex == null) ? "null" : ex.getMessage()).toString(), ex);
                    hasMoreLines = false;
                    FileUtils.INSTANCE.closeConnectionOrStream(is);
                } finally {
                    //notify the waiting thread that the line is ready
                    line = ((buffer != null) ? buffer.toString() : null);
                    synchronized (lineLock) {
                        isLineReady = true;
                        lineLock.notifyAll();
                    }
                } 
            } // while end
        } // run end
        
        /**
         * Read the ready line or wait for until this timeout
         * @param timeout in seconds
         * @param hasMore false if the reading will be ended after reading this line (line)
         * @return the current line, or null if none was ready within the timeout
         */
        public String readLine(long timeout, boolean hasMore ) {
            String readyLine;
            //waot until the reading thread sais it is ready!
            synchronized (lineLock) {
                try {
                    while ((isLineReady == false) && (timeout-- > 0)) {
                        lineLock.wait(1000);
                    }
                } catch(InterruptedException ex){
                    Logger.debug("40.reader.readLine() - interrupted.");
                } 
                hasMoreLines = hasMore;
                readyLine = isLineReady ? line : null;
                isLineReady = false;
                lineLock.notifyAll();
            }
           
            return readyLine;
        }
        
        /**
         * Interrupts the reader's thread.
         */
        public void stopReading(){
            this.interrupt();
        }
    }
 
}

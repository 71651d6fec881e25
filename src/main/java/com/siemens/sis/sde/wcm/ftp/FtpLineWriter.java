package com.siemens.sis.sde.wcm.ftp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Line based writer of the ftp control channel. Each line is terminated with CRLF
 * and flushed to the underlying (plain or TLS) output stream.
 */
class FtpLineWriter
{

         OutputStream out; 
                  
         /**
          * <p>
          * Constructs a class instance writing to the given output stream.
          * </p>
         * 
         * @param out
         */
         public FtpLineWriter(OutputStream out)
         {
              super();
              this.out = out;
         }
         
        public void writeLine(String line) throws IOException{
        	line += "\r\n";
        	out.write(line.getBytes());
        	out.flush();
        }     
        
        /**
         * Flushes and closes the output stream.
         */
	public void close() throws IOException{
		out.flush();
		out.close();
	}

}

package com.siemens.sis.sde.wcm.ftp;

import com.siemens.sis.sde.wcm.ftp.commands.FtpCommandResponse;
import com.siemens.sis.sde.wcm.ftp.commands.FtpPassCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpQuitCommand;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import java.security.SecureRandom;

/**
 * Ftp command broker - sender and receiver over the ftp control channel.
 * <p>
 * The class encapsulates the state & streams of the control connection.
 * </p><br>
 * Usage:
 * <ul>
 * <li> FtpCommandBroker(host, port, isSecure) - connects the socket and reads the server greeting</li>
 * <li> sendCommand(command) - sends a command, reads the ftp response, parses it and returns the result</li>
 * <li> close - closes the streams and the socket</li>
 * </ul>
 * 
 * @see FtpClient
 */
class FtpCommandBroker {

	FtpLineWriter writer;

    /** Line reader of the control channel. */
	FtpLineReader reader;
	
	FtpDefaultTlsClient tlsClient;
    FtpTlsClientProtocol tlsClientProtocol;
    
	/** The ftp control socket*/
   public SocketConnection socket;
   
    /** Initialize/start the broker. This call will connect to the Ftp server
     * and read its greeting.
     * 
     * @param host the FTP host name
     * @param port the FTP host port
     * @param isSecure - should the connection with FTP server be encrypted
     * @see #connect
     * @see #close
     * 
    */   
    FtpCommandBroker(String host, int port, boolean isSecure) throws IOException, FtpException{
       connect( host, port, isSecure );
    }

    /**
     * Connects to the ftp server without TLS.
     * If the connection is already opened an FtpException is thrown.
     * @param host the host name.
     * @param port the host port
     * @throws IOException
     * @throws FtpException
     */
    void connect( String host, int port ) throws IOException, FtpException{
    	this.connect(host, port, false);
    }
    
    void connect( String host, int port, boolean isSecure ) throws IOException, FtpException{
        if (socket!=null) 
        	throw new FtpException("FTP already connected!");
        String socketUrl = new StringBuffer().append("socket://").append( host ).append(":").append( port ).append(";timeout=30 ;").toString();
        Logger.debug(new StringBuffer().append("40.connect() - [" ).append( socketUrl ).append("] TLS=").append(isSecure).toString());
        // the TCP connection is established in a separate thread, bounded by a timeout
        SocketConnectThread connectThread = new SocketConnectThread(socketUrl);
        socket = connectThread.getSocket(FtpClient.FTP_CONNECT_TIMEOUT_MS);
        
        if (isSecure) {
            tlsClient = new FtpDefaultTlsClient();
            tlsClientProtocol = new FtpTlsClientProtocol(socket.openInputStream(), socket.openOutputStream(), new SecureRandom());
            tlsClientProtocol.connect(tlsClient);
            tlsClient.setSessionToResume(tlsClientProtocol.getTlsSession());
            initStreams(tlsClientProtocol.getInputStream(), tlsClientProtocol.getOutputStream());
        } else {
            initStreams(socket.openInputStream(), socket.openOutputStream());
        }
        String response = getResponse();
    	Logger.debug(new StringBuffer().append("40.connect: ").append( response ).toString());
        int code = FtpStringUtils.parseCode(response);
	
        if(code != FtpResponseCodes.SERVICE_READY) {
        	close();
        	throw new FtpException("FTP connection refused");
        }
    }

    void initStreams( InputStream is, OutputStream os) {
        reader = new FtpLineReader(is);
        writer = new FtpLineWriter(os);
    }
    
	/**
	 * Send ftp command to the server and wait for response.
	 * @param cmd
	 * @return the parsed command response
	 * @throws FtpException
	 * @throws IOException 
	 */
	FtpCommandResponse sendCommand(IFtpCommand cmd) throws IOException, FtpException{
	    writer.writeLine(cmd.toString());
	    
	    boolean isQuit = cmd instanceof FtpQuitCommand;
	    Logger.debug(new StringBuffer().append("40.sendCommand: FTP sent: ").append(cmd instanceof FtpPassCommand ? "PASS ****" : cmd.toString()).append("(").append(!isQuit).append(")").toString());
	    
	    // after the quit command no further lines are read
	    String responseString = getResponse(!isQuit); 
        FtpCommandResponse response = cmd.parseResponse(responseString);
        
	    Logger.debug(new StringBuffer().append("40.sendCommand: FTP response: ").append(response).toString());
		return response;
	}
	
	 /** Read the "extended response" from the server.
     * A multi-line responses is terminated by a line without the continute character '-'. 
     * @return a String with the responses.
     * @throws IOException if there's a client error.
     * @see ReaderThread - is essential here.
     */
    String getResponse() throws IOException {
    	return getResponse(true);
    }

    String getResponse(boolean hasMore) throws IOException {
        StringBuffer buf = new StringBuffer();
        
        String line = reader.readLine(hasMore);
        //<response> ::= !!<line> 
        //<line> ::= <response_code>  <response_string> ( !!! continuation)
        if ((line == null) || (line.length() < 4)) {
        	line = new StringBuffer().append(FtpResponseCodes.CANNOT_OPEN_DATA_CONNECTION).append(" ").toString();
        } 
        String code = line.substring(0, 3);
        buf.append(line);
        
        // Only the first line can be a multi-line
        //<line> can be a line with a - as 4th character -
        if (line.charAt(3) == '-') {
            do {
                buf.append("\r\n");
                line = reader.readLine(hasMore);
                if (line == null) {
                    break;
                }
                buf.append(line);
            } while (!line.startsWith(new StringBuffer().append(code).append(' ').toString())); // The multi-line has a space now in field 4
        }
        return buf.toString();
    }
    
    /**
     * Closes in/out streams and the socket.
     * @throws IOException
     */
    void close() throws IOException {
    	Logger.debug("40.close: Closing broker streams and sockets.");
    	if(reader!=null){
    		try {
    			reader.close();
			} catch (IOException ioex) {
				 Logger.warn(new StringBuffer().append("40.close: Broker reader exception: ").append(ioex.getMessage()).toString());
			}
    		Logger.debug("40.close: Broker reader closed.");
    		reader=null;
    	}

    	if(writer!=null){
    	    Logger.debug("40.close: Broker writer closed.");
    		writer=null;
    	}
  
    	if(tlsClientProtocol!=null){
    	    try {
    	        tlsClientProtocol.close();
            } catch (IOException ioex) {
                Logger.debug(new StringBuffer().append("40.close: Broker tlsSocket close: ").append(ioex.getMessage()).toString());
            }
            Logger.debug("40.close: Broker tlsSocket closed.");
            tlsClientProtocol=null;
    	}       
    	
        if(socket!=null){
            try {
                socket.close();
            } catch (IOException ioex) {
                 Logger.warn(new StringBuffer().append("40.close: Broker socket close: ").append(ioex.getMessage()).toString());
            }
            Logger.debug("40.close: Broker socket closed.");
            socket=null;
        }

    }//close
    
}//end of class

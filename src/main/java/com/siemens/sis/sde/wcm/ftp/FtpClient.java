package com.siemens.sis.sde.wcm.ftp;

import com.siemens.sis.sde.wcm.ftp.commands.FtpCommandResponse;
import com.siemens.sis.sde.wcm.ftp.commands.FtpCwdCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpPassCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpPasvCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpPasvResponse;
import com.siemens.sis.sde.wcm.ftp.commands.FtpQuitCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpRetrCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpSeProtCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpStorCommand;
import com.siemens.sis.sde.wcm.ftp.commands.FtpUserCommand;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import java.security.SecureRandom;

/**
 * Implementation of the ftp protocol needed by the application. All
 * calls go through the Command Broker. <code>
 * <br>
 * Implemented commands:<br>
 * PASV  - passive mode TCP over IP data connection. FTP server "opens"
 * the socket. The client has to perform a "connect"<br>
 * RETR  - get file from the FTP server<br>
 * STOR  - put file on the FTP server<br>
 * USER  - user name command<br>
 * PASS  - password command<br>
 * SEPROT - protection level command<br>
 * CWD   - change working directory<br>
 * QUIT  - End the FTP session<br>
 * <br>
 * Usage:<br>
 *   Public methods:<br> 
 *   - FtpClient constructor  - will connect and login the user<br>
 *   - downloadFile(osFtp, filename) - downloads the file into output stream.<br>
 *   - uploadFile(isFtp, fileName) - upload the file to the FTP server.<br>
 *   - changeWorkingDirectory(directory) - CD command<br>
 *   - quit - will quit the FTP connection<br>
 *   - disconnect & close sockets to free resources<br>
 *   
 */
public class FtpClient {
	static final long FTP_CONNECT_TIMEOUT_MS = 60000L;
		
	private final boolean isSecure;
	
	/** The ftp command broker. */
	public FtpCommandBroker broker;

	/**
	 * Creates the FTP client and connects to the server using the credentials
	 * provided. The FTP server connection is initiated through the broker.
	 * <p>The {@linkplain FtpCommandBroker FTP command broker} takes care of
	 * sending/receiving commands/responses.</p>
	 * <p> The FTP client does NOT take care of opening a data socket. This is
	 * taken care by the directly invoked action (upload/download)
	 * 
	 * @param server host name - the ftp host name.
	 * @param port - the port number
	 * @param username
	 * @param pass
	 * @param isSecure - set to true to use TLS
	 */
	public FtpClient(String server, int port, String username, String pass, boolean isSecure)	throws IOException, FtpException {
		if ((server.trim().length() == 0)
				|| (server.trim().charAt(0) == ';')) {
			throw new FtpException("FTP server host name not defined.");
		}
	
		broker = new FtpCommandBroker(server, port, isSecure);

		this.isSecure = isSecure;
		
		FtpCommandResponse response = broker.sendCommand(new FtpUserCommand(username));
		
		if (response.getCode() == FtpResponseCodes.USER_OK_PASSWORD_NEEDED) {
			response = broker.sendCommand(new FtpPassCommand(pass));
			
			if (response.getCode() != FtpResponseCodes.USER_LOGGED_IN) {
				broker.close();
				throw new FtpException("Password not accepted on FTP server!");
			}
		} else {
			broker.close();
			throw new FtpException("User not accepted on FTP server");
		}
	}
	
	
	/**
	 * Download the file from the FTP server and save it to the stream.
	 * <p> The following actions are performed:
	 * <ol>
	 * <li>set the private protection level (TLS only)</li>
	 * <li>set passive mode</li>
	 * <li>get host & port number for passive mode</li>
	 * <li>open data socket on the ftp client</li>
	 * <li>request the file with FtpRetrCommand, 
	 * checking whether the code is FILE_STATUS_OK or DATA_CONNECTION_ALREADY_OPEN</li>
	 * <li>copy data from the socket (read from the network) to the output stream (write)</li>
	 * <li>check the transfer response of the server</li>
	 * </ol>
	 *
	 * @param osFtp - the output stream to save data to.
	 * @param filename the filename to download with path relative to the FTP root directory
	 * 
	 * @throws FtpException
	 * @throws IOException
	 */
	public void downloadFile(OutputStream osFtp, String filename) throws FtpException, IOException {
       // Set the data transfer mode to either TCP or SSL over IP.
       if (isSecure) {
             broker.sendCommand(new FtpSeProtCommand(FtpSeProtCommand.PROT_CODE_PRIVATE));
       }
       // Set up a data-only transfer (either TCP or SSL over IP).
       FtpPasvResponse pasvResponse = (FtpPasvResponse) broker.sendCommand(new FtpPasvCommand());

 	   FtpTlsClientProtocol tlsClientProtocol=null;
       SocketConnection dataSocket=null;
       InputStream isFile=null;
       try {
            String socketUrl = new StringBuffer().append("socket://").append(pasvResponse.getIpAddress()).append(":").append(pasvResponse.getPort()).toString();
            SocketConnectThread scThread = new SocketConnectThread(socketUrl);
            dataSocket = scThread.getSocket(FTP_CONNECT_TIMEOUT_MS);
             
            FtpCommandResponse retrResponse = broker.sendCommand(new FtpRetrCommand(filename));
            if(retrResponse.getCode() != FtpResponseCodes.FILE_STATUS_OK && retrResponse.getCode() != FtpResponseCodes.DATA_CONNECTION_ALREADY_OPEN) {
	        	throw new FtpException(new StringBuffer().append("Failed to open a data connection to the file:").append(filename).toString());
	        }

           if (isSecure) {
                tlsClientProtocol = new FtpTlsClientProtocol(dataSocket.openInputStream(), dataSocket.openOutputStream(), new SecureRandom());
                tlsClientProtocol.connect(broker.tlsClient);
                isFile = tlsClientProtocol.getInputStream();
            } else {
                isFile = dataSocket.openInputStream();
            }
           FileUtils.INSTANCE.copyStreamData(isFile, osFtp);
           String responseString = broker.getResponse();
           FtpCommandResponse transferResponse = new FtpCommandResponse( FtpStringUtils.parseCode(responseString), FtpStringUtils.parseMessage(responseString));
           if(transferResponse.getCode() != FtpResponseCodes.CLOSING_DATA_CONNECTION_FILE_ACTION_SUCCESSFUL) {
	        	throw new FtpException("FTP data transfer failed.");
	       }
        }finally {
            if (tlsClientProtocol != null) {
                tlsClientProtocol.close();
                tlsClientProtocol = null;
            }
            if (dataSocket != null) {
                dataSocket.close();
                dataSocket = null;
            }
       }
    }

	/**
	 * Uploads the file to the FTP server ( byte stream)
	 * 
	 * @param isFile input stream to read data from.
	 * @param filename - the filename to upload to. full path
	 * 
	 * @return a command response object
	 * 
	 * @exception FtpException
	 * @exception IOException
	 */
	public FtpCommandResponse uploadFile(InputStream isFile, String filename) throws FtpException, IOException {
		 if (isSecure) {
	           broker.sendCommand(new FtpSeProtCommand(FtpSeProtCommand.PROT_CODE_PRIVATE));
        }
        FtpPasvResponse pasvResponse = (FtpPasvResponse) broker.sendCommand(new FtpPasvCommand());
	
		FtpTlsClientProtocol tlsClientProtocol=null;
        SocketConnection dataSocket=null;
        OutputStream osFtp=null;
        boolean uploadSuccess = false;
        FtpCommandResponse response;
        String exMsg = null;
        try {
	            String socketUrl = new StringBuffer().append("socket://").append(pasvResponse.getIpAddress()).append(":").append(pasvResponse.getPort()).toString();
	            SocketConnectThread scThread = new SocketConnectThread(socketUrl);
	            dataSocket = scThread.getSocket(FTP_CONNECT_TIMEOUT_MS);
	           	            
	            FtpCommandResponse  storResponse = broker.sendCommand(new FtpStorCommand(filename));
	            if(storResponse.getCode() != FtpResponseCodes.FILE_STATUS_OK && storResponse.getCode() != FtpResponseCodes.DATA_CONNECTION_ALREADY_OPEN) {
		        	throw new FtpException(new StringBuffer().append("Failed to open a data connection to the file:").append(filename).toString());
		        }
	 	        if (isSecure) {
	 	        	tlsClientProtocol = new FtpTlsClientProtocol(dataSocket.openInputStream(), dataSocket.openOutputStream(), new SecureRandom());
	 	        	tlsClientProtocol.connect(broker.tlsClient);
	 	        	osFtp = tlsClientProtocol.getOutputStream();
	 	        } else {
	 	        	osFtp = dataSocket.openOutputStream();
	 	        }
	            FileUtils.INSTANCE.copyStreamData(isFile, osFtp);  
	            String responseString = broker.getResponse();
	            FtpCommandResponse transferResponse = new FtpCommandResponse( FtpStringUtils.parseCode(responseString), FtpStringUtils.parseMessage(responseString));
	            if(transferResponse.getCode() != FtpResponseCodes.CLOSING_DATA_CONNECTION_FILE_ACTION_SUCCESSFUL) {
		        	throw new FtpException("FTP data transfer failed.");
		        }
	            uploadSuccess = true;
	            response = transferResponse;
        }finally{
            try { 
                if (tlsClientProtocol != null) { 
                    tlsClientProtocol.close(); 
                    tlsClientProtocol=null;
                } 
            }catch(IOException ioex){
                exMsg = (uploadSuccess) ? (new StringBuffer().append((exMsg == null) ? "" : "/").append(ioex.getMessage()).toString() ): null;
            }
            try { 
                if (dataSocket != null) { 
                    dataSocket.close(); 
                    dataSocket=null;
                }  
            }catch(IOException ioex){
                exMsg = (uploadSuccess) ? (new StringBuffer().append((exMsg == null) ? "" : "/" + exMsg).append(ioex.getMessage()).toString() ): null;
            }
            osFtp = null;
            if(exMsg != null){
                //re-throw so that the upper layers can handle it!
                throw new FtpException( exMsg );
            }
        }	
		return response;
	}

    /**
     * Change to requested directory.
     * @param dir
     * 
     * @throws IOException 
     * @throws FtpException 
     */
    public void changeWorkingDirectory(String dir) throws IOException, FtpException {   
    	if ((dir == null) || (dir.trim().length() <= 0)) {
			Logger.warn("40.cwd: Directory name empty - diretcory not changed.");
			return;
		}
    	
    	broker.sendCommand(new FtpCwdCommand(dir));
   }
    
    /**
     * Sends QUIT to the ftp server. This command will quit the current ftp session (not only data connection)
     * @throws IOException 
     */
    public void quit() throws IOException, FtpException
	{
		FtpCommandResponse commandResponse = broker.sendCommand(new FtpQuitCommand());
		if (commandResponse.getCode() != FtpResponseCodes.SERVICE_CLOSING_CONNECTION) {
			throw new FtpException(new StringBuffer().append("Error quiting connection: ").append(commandResponse).toString());
		}
	}
   
    public void disconnect() throws IOException{
    	Logger.debug("40.disconnect: Closing broker connection");
    	if(broker != null){
    		broker.close();
    		Logger.debug("40.disconnect: Broker disconnected.");
    		broker = null;
    	}
    }
}

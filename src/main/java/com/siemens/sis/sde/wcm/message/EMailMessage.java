package com.siemens.sis.sde.wcm.message;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandListener;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.FileUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.Converter;
import com.siemens.sis.sde.wcm.util.converter.PlainConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class EMailMessage extends Message implements MessageInterface, ATCommandListener {
	/**
	 *  Text boundary of the message
	 */
	private static final String BOUNDARY = "bail-moundary-qenupvEEEEEersbuxneXXXXX";
	
	/**
	 * Timeout to wait for URC
	 */
	private static final long URC_TIMEOUT = 60*1000L; // set URC timeout to 60 seconds
	
	/**
	 * Size of buffer for reading from file
	 */
	private static final int BUFFER_SIZE = 1500;
	
	/**
	 * SIS error code for internal GPRS error
	 */
	private static final int SMTP_SIS_INT_ERROR = 50;
	
	/**
	 * SIS error code for SMTP protocol error
	 */
	private static final int SMTP_SIS_ERROR = 400;
	
	/**
	 * SIS error code for SMTP protocol error (warn)
	 */
	private static final int SMTP_SIS_WARN = 4400;
	
	/**
	 * Constant for error during sending an email
	 */
	public static final int SMTP_ERROR = 1;
	
	/**
	 * Constant for error during setting up the GPRS connection
	 */
	public static final int GPRS_ERROR = 2;
	
	/**
	 * Mutex for serialising this class
	 */
  	private static Object mutexSend = new Object() ;
	
	/**
  	 * Mutex for handling packet sending
  	 */
  	private static Object mutexPacket = new Object();
	
	/**
	 * Local name of a file to send (without prefix ConfigurationManager.TEMP_FOLDER)
	 */
	private String filename;
	
	/**
	 * Subject of an email
	 */
	private String subject;
	
	/**
	 * Link to JME ATCommand class
	 */
	private ATCommand atc;
	
	/**
	 * Actual state of sending next packet
	 */
	private boolean sendNext;
	
	/**
	 * Flag for error occurrence while sending email
	 */
	private boolean errorFlag =false;
	
	/**
	 * An instance of filter for encoding
	 */
	private Converter filter;
	
	/**
	 * Area for file name (with no prefix <drive> 
	 */
	private String outputFilename;

	/**
	 * Area for file name (with no prefix <drive> 
	 */
	private String auxOutputFilename;
	
	/**
	 * The list of logfiles to be sent
	 */
	private Vector logfiles;
	
	/**
	 * Type of error during sending an email
	 */
	private int errorType = GPRS_ERROR;

	/**
	 * An instance of a class FileConnection for handling files in the Flash File System 
	 */
	private FileConnection fc;
	
	/**
	 * flag indicates that the message has an attachment
	 */
	private boolean attachment = false;
	
	/**
	 * flag indicates that logfiles shall be attached to the message
	 */
	private boolean logfileAttachment = false;

	/**
	 * enables sending via SSL to server 
	 */
	private boolean useSsl = false;
	
	/**
	 * Constructor for EMail message class
	 * @param receiver - recipient of an email
	 * @param subject - subject of an email
	 * @param useSsl  - transmission via ssl or non-SSL
	 */
	public EMailMessage(String receiver, String subject, boolean useSsl) {
		this.subject = subject;
		this.receiver = receiver;
		this.useSsl = useSsl;
	}


	/**
	 * Constructor for EMail message class
	 * @param receiver - recipient of an email
	 * @param subject - subject of an email
	 */
	public EMailMessage(String receiver, String subject) {
		this(receiver, subject, false); // default no ssl
	}
	
	/**
	 * Constructor for EMail message class
	 * @param subject - subject of an email
	 * @param useSsl  - flag => true use ssl connection
	 */
	public EMailMessage(String subject, boolean useSsl) {
		this(subject);
		this.useSsl = useSsl;
	}

	/**
	 * Constructor for EMail message class
	 * @param subject - subject of an email
	 */
	public EMailMessage(String subject) {		
		this.subject = subject;
		
		// fetch recipient from configuration manager and send email to this recipient
		String rcp3 = ConfigurationManager.INSTANCE.getStringValue("SMTP_Recipient3");
		String rcp2 = ConfigurationManager.INSTANCE.getStringValue("SMTP_Recipient2");
		String rcp1 = ConfigurationManager.INSTANCE.getStringValue("SMTP_Recipient1");

		if (rcp3 != null && !"".equals(rcp3)) {
			if (rcp2 != null && !"".equals(rcp2)) {
				if (rcp1 != null && !"".equals(rcp1)) {
					receiver = new StringBuffer(rcp1).append(",").append(rcp2).append(",").append(rcp3).toString();
				}
				else {
					receiver = new StringBuffer(rcp2).append(",").append(rcp3).toString();
				}
			}
			else {
				if (rcp1 != null && !"".equals(rcp1)) {
					receiver = new StringBuffer(rcp1).append(",").append(rcp3).toString();
				}
				else {
					receiver = rcp3;
				}
			}
		}
		else {
			if (rcp2 != null && !"".equals(rcp2)) {
				if (rcp1 != null && !"".equals(rcp1)) {
					receiver = new StringBuffer(rcp1).append(",").append(rcp2).toString();
				}
				else {
					receiver = rcp2;
				}
			}
			else {
				receiver = rcp1;
			}
		}
	}
	
	/**
	 * attaches the given logfiles to the message
	 * @param filenames vector with filenames
	 */
	public void attachLogFiles(Vector filenames) {
		logfileAttachment = filenames.size() > 0; 
		logfiles = filenames;
	}
	
	/**
	 * Attaches an already existing file to the message
	 * @param filename - filename of an attachment
	 * @throws IOException
	 */
	public void attachFile(String filename) throws IOException {
		attachment = true;
		this.auxOutputFilename = filename;
	}

	/**
	 * Converts a file and attaches the result to the message
	 * @param filename - filename of an attachment
	 * @param outputFilename - filename of an encoded attachment
	 * @param filter - link to a type of encoding
	 * @throws IOException
	 */
	public void attachFile(String filename, String outputFilename, Converter filter) throws IOException {
		this.filename = filename;
		this.outputFilename = outputFilename;
		// convert new message file
		attachment = true;
		if (filter == null) {
			filter = new PlainConverter();
		}
		this.filter = filter;

		FileUtils.INSTANCE.convertFile(ConfigurationManager.TEMP_FOLDER+filename,ConfigurationManager.TEMP_FOLDER+outputFilename,filter);

	}

	/**
	 * Send method using predefined values
	 * @return true if sending was successful, otherwise false
	 */
	public boolean send() {
		return send(this.receiver,this.subject);
	}
		
	/**
	 * Send method using dynamic values (one message, more recipients)
	 * @param recipient - recipient of an email
	 * @param header - subject of an email
	 * @return true if sending was successful, otherwise false
	 */
	private boolean send(String recipient, String header) {
		
		errorFlag = false;
		result = false;
		
		errorType = GPRS_ERROR;
    
		this.receiver = recipient;	    
		this.subject = header;

        synchronized (mutexSend) {
            if (attachment) { // outfile only with attachment
	            try {
	            	// open fc for checking
	            	// the converted file, or the existing file attached as it is
	            	String attachedFilename = (outputFilename != null) ? outputFilename : auxOutputFilename;
	            	fc = (FileConnection)Connector.open(ConfigurationManager.TEMP_FOLDER+attachedFilename);
	            	if(!fc.exists()){
	            		throw new IOException("File \""+attachedFilename+"\" does not exist");
	            	}
				} catch (IOException e1) {
					DataLogger.INSTANCE.logException(e1);
					retry = 0;
					return false;
				}
				finally{
					FileUtils.INSTANCE.closeConnectionOrStream(fc);
					fc = null;
				}
				
			}
			try {
				atc = new ATCommand(false);
				atc.addListener(this);
				
				sendATCommand("AT+CMEE=1\r"); // set errors as numbers
				sendATCommand("AT^SICS=0,\"conType\",\"GPRS0\"\r"); // connection profile 0 over GPRS
				sendATCommand("AT^SICS=0,\"alphabet\",\"1\"\r"); // Latin1 character set
				sendATCommand("AT^SICS=0,\"user\",\"" + ConfigurationManager.INSTANCE.getStringValue("GPRS_User") + "\"\r"); 
				sendATCommand("AT^SICS=0,\"passwd\",\"" + ConfigurationManager.INSTANCE.getStringValue("GPRS_Pwd") + "\"\r"); 
				sendATCommand("AT^SICS=0,\"apn\",\"" + ConfigurationManager.INSTANCE.getStringValue("GPRS_APN") + "\"\r"); 
				sendATCommand("AT^SISS=0,\"srvType\",\"SMTP\"\r");
				sendATCommand("AT^SISS=0,\"conId\",\"0\"\r"); // service profile 0 uses connection profile 0
				sendATCommand("AT^SISS=0,\"alphabet\",\"1\"\r"); // Latin1 character set
				// check if SMTP port nr specified
				// SMTP_Port_Nr
				sendATCommand("AT^SISS=0,\"address\",\"" + 
							  (useSsl==true?"smtps://":"smtp://") + 
							  ConfigurationManager.INSTANCE.getStringValue("SMTP_Server") + 
							  ((ConfigurationManager.INSTANCE.getStringValue("SMTP_Port_Nr") != null) && 
									  (ConfigurationManager.INSTANCE.getStringValue("SMTP_Port_Nr").length()>0)?
									  ":" + ConfigurationManager.INSTANCE.getStringValue("SMTP_Port_Nr"):"") + "\"\r"); 
				Logger.debug("*****SMTP port set to " + ConfigurationManager.INSTANCE.getStringValue("SMTP_Port_Nr"));
				sendATCommand("AT^SISS=0,\"user\",\"" + ConfigurationManager.INSTANCE.getStringValue("SMTP_User") + "\"\r"); 
				sendATCommand("AT^SISS=0,\"passwd\",\"" + ConfigurationManager.INSTANCE.getStringValue("SMTP_Pwd") + "\"\r"); 
				sendATCommand("AT^SISS=0,\"smFrom\",\"" + ConfigurationManager.INSTANCE.getStringValue("SMTP_ownAddress") + "\"\r"); 
				sendATCommand("AT^SISS=0,\"smRcpt\",\"" + receiver + "\"\r");
				sendATCommand("AT^SISS=0,\"smSubj\",\"" + subject + "\"\r");
				byte auth = 0;
				
				String smtpPwd = ConfigurationManager.INSTANCE.getStringValue("SMTP_Pwd");
				
				if (smtpPwd != null && ! "".equals(smtpPwd)) {
					auth = 1;
				}
				
				sendATCommand("AT^SISS=0,\"smAuth\",\"" + auth +"\"\r");
				
				sendATCommand("AT^SISS=0,\"smMsg\",\"\"\r");
				
				if(!attachment && !logfileAttachment){
					sendATCommand("AT^SISS=0,\"cmd\",\"\"\r");
				}
				else{
					// if attachment specified
					
					String attachments = "";
					if (outputFilename != null && outputFilename.length() > 0) {
						attachments = outputFilename.trim();
						if (auxOutputFilename != null && auxOutputFilename.length() > 0) { // watch for more than one attachment
							attachments = new StringBuffer(attachments).append(",").append(auxOutputFilename.trim()).toString(); // append file name
						}
					}
					else {
						if (auxOutputFilename != null && auxOutputFilename.length() > 0) {
							attachments = auxOutputFilename.trim();
						}
					}
					
					if(logfileAttachment){ // watch for logfiles to attach
						for(int i=0;i<logfiles.size();i++){
							if(logfiles.elementAt(i)!=null){
								if(!attachments.equals("")){
									attachments = new StringBuffer(attachments).append(",").append(((String)logfiles.elementAt(i)).trim()).toString(); // append file name	
								}
								else{
									attachments = ((String)logfiles.elementAt(i)).trim();
								}
							}
						}
					}
					
					sendATCommand("AT^SISS=0,\"path\",\"file:///a:/temp/\"\r");
					sendATCommand("AT^SISS=0,\"cmd\",\"files\"\r");
					sendATCommand("AT^SISS=0,\"files\",\""+attachments+"\"\r");	
				}
				
				String response = sendATCommand("AT^SISO=0\r");
				if(response.indexOf("ERROR") > -1){
					DataLogger.INSTANCE.logGPRSError();
					closeService();
					return false;
				}
				
			} catch (Exception e) {
				Logger.error("Error sending Email",e);
				DataLogger.INSTANCE.logException(e);
				closeService();
				return false;
			}
			errorType = SMTP_ERROR;
			if(!waitforURC()) {
				closeService();
				return false;
			}
			try { // close service correctly
				closeService();
			} catch (Exception e) {
				DataLogger.INSTANCE.logException(e);
				return result;
			}
		}
		Logger.debug("EMailMessage.send() returns " + result);
		return result;
	}
   
	/**
	 * Checks whether an SMTP server is configured. Account can be set per email or sms separately
	 * => test only for email configuration
	 * @return true if an SMTP server is set, otherwise false
	 */
	public boolean isServiceAvailable() {
		String host = ConfigurationManager.INSTANCE.getStringValue("SMTP_Server");

		if (host.trim().length() == 0 || host.trim().charAt(0) == ';') {
			Logger.warn("SMTP Server not set - skipping transmission.");
			return false;
		}

		return true;
	}

	/**
	 * Write attachment message data during sending file through AT command
	 * @return true if writing was successful, otherwise false
	 */
	private boolean insertAttachment() {
		byte[] buffer;
		int bytesRead;
		StringBuffer header = new StringBuffer();

		// header: boundary
		header.append("--");
		header.append(BOUNDARY);
		header.append("\r\n");

		// header: content type
		header.append("Content-Type: ");
		header.append(filter.getMimeType());
		header.append("; charset=US-ASCII\r\n");

	    // header: name of the attachment
		header.append("Content-Disposition: attachment");
		header.append("; filename=\"");
		header.append(outputFilename);
		header.append("\"");
		header.append("\r\n");

		// header: blank line
		header.append("\r\n");

		buffer = new byte[BUFFER_SIZE];
		bytesRead = 0;

		FileConnection isFc = null;
		InputStream is = null;
		OutputStream os = null;
	
		try {
			isFc = (FileConnection)Connector.open(ConfigurationManager.TEMP_FOLDER+outputFilename);
			is = isFc.openInputStream();
			os = atc.getDataOutputStream();

			writeMessageData(header.toString().getBytes(), os);

			bytesRead = is.read(buffer);

			int total = 0;
			while (bytesRead > 0) {
				total += bytesRead;
				Logger.debug("Read " + bytesRead + " bytes from " + filename + ", total " + total);
				String rcv = sendATCommand(new StringBuffer("AT^SISW=0,").append(bytesRead).append(",0\r").toString());
				if (rcv.indexOf("ERROR") < 0) {
					if (rcv.indexOf(new StringBuffer("\r\n^SISW: 0, ").append(bytesRead).toString()) < 0) {
						Logger.error("AT^SISW did not return any response");
					}
					writeMessageData(buffer, bytesRead, os);
				}
				bytesRead = is.read(buffer);
			}
			
			// end of the content - content boundary
			String footer = "\r\n--" +	BOUNDARY + "--\r\n";
			writeMessageData(footer.getBytes(), os);

		} 
		catch (Exception e) {
			DataLogger.INSTANCE.logException(e);
			closeService();
			return false;
		}
		finally {
			FileUtils.INSTANCE.closeConnectionOrStream(is);
			is = null;
			FileUtils.INSTANCE.closeConnectionOrStream(isFc);
			isFc = null;
		
			FileUtils.INSTANCE.closeConnectionOrStream(os);
			os = null;
			
			Logger.debug("fc closed ok");
		}
		
		if(!waitforURC()) {
			 closeService();
			return false;
		}
		try {
			sendATCommand("AT^SISW=0,0,1\r");
		} 
		catch (Exception e) {
			DataLogger.INSTANCE.logException(e);
			closeService();
			return false;
		}
		if(!waitforURC()) {
			 closeService();
			return false;
		}
		return true;
	}

	/**
	 * Close service after sending files
	 */
	private void closeService() {
		try {
			sendATCommand("AT^SISC=0\r");
			sendATCommand("AT+CGATT=0\r");
			sendATCommand("AT^SICS=0,\"conType\",\"None\"\r");
			sendATCommand("AT^SISS=0,\"srvType\",\"None\"\r");
		
			atc.removeListener(this);
			atc.release();
			atc = null;
		} 
		catch (Exception e) {
			DataLogger.INSTANCE.logException(e);
		}
	}

	/**
	 * Sending AT command
	 * @param command - AT command
	 * @return string result from AT command
	 * @throws Exception
	 */
	private String sendATCommand(String command) throws Exception {
		String result = null;
		sendNext = false;
		
		try {
			result = atc.send(command);
			Logger.debug(result);
		} 
		catch (Exception e) {
			DataLogger.INSTANCE.logException(e);
			throw e;
		}
		return result;
	}

	/**
	 * Setup wait for to expect URC event
	 * @return true if URC was successful, otherwise false
	 */
	private boolean waitforURC()  {
    	synchronized (mutexPacket) {
			try {
				Logger.debug("Waiting for URC");
				if(!sendNext) {
					mutexPacket.wait(URC_TIMEOUT);
					if(!sendNext) {
						errorFlag = true;
					}
				} 
				
		    	Logger.debug("42m.waitforURC() - Continue after waiting for URC");
		    	if(!errorFlag)
		    	    return true;
		    	else
		    	{
		    		Logger.error("42m.waitforURC() - Error exit of waitForURC");
		    		return false;
		    	}
			} 
			catch (InterruptedException e) {
				DataLogger.INSTANCE.logException(e);
				return false;
			}
    	}	
	}

	/**
	 * Write message data to output stream
	 * @param buff - writing buffer
	 * @param os - output stream
	 * @throws Exception
	 */
	private void writeMessageData(byte[] buff, OutputStream os) throws Exception {
		writeMessageData(buff, buff.length, os);
	}

	/**
	 * Write message data to output stream
	 * @param buff - writing buffer
	 * @param size - size 
	 * @param os - output stream
	 * @throws Exception
	 */
	private void writeMessageData(byte[] buff, int size, OutputStream os) throws Exception {
		try {
			sendATCommand(new StringBuffer("AT^SISW=0,").append(size).append(",0\r").toString());
			os.write(buff);
		}
		catch (Exception e) {
			DataLogger.INSTANCE.logException(e);
		}

		if(!waitforURC()) {
			 closeService();
			throw new Exception("^SISW URC not received");
		}
	}
	
	/**
	 * Check URC event from AT command
	 * @param event - received URC events
	 */
	public void ATEvent(String event) {
		FFSLogger.debug("42m.waitforURC() - Processing URC event : [" + event + "]");
		int error;
		int errorPos = 0 ;
	
		String[] eventTokens = StringUtils.INSTANCE.tokenize(event,',',':','\r');
		
		// Look for Event SISW: 0,1 (Write Event)
		if( ( errorPos = event.indexOf("^SISW: 0,1") ) > 0 )
		{
			Logger.debug("42m.waitforURC() - Processing SISW event (0,1)");
			synchronized(mutexPacket) {
			    sendNext = true ;
			    mutexPacket.notify();
			}
		}
		else
		//look for event SISW: 0,2 (Write Event)
		if( ( errorPos = event.indexOf("^SISW: 0,2") ) > 0 )
		{
			Logger.debug("42m.waitforURC() - Processing SISW event (0,2)");
			result = true;
			
			synchronized(mutexPacket) {
			    sendNext = true ;
			    mutexPacket.notify();
			}
		}
		else
		//look for SIS: 0,0, (general socket error...)
		if ( ( errorPos = event.indexOf("^SIS: 0,0")) > 0)    
		{
			Logger.debug("42m.waitforURC() - Processing SIS event");
			error = Integer.parseInt(eventTokens[2].trim());
			Logger.debug("42m.waitforURC() - " + (error == SMTP_SIS_WARN ? "" : "Error") +  " Code: " + error);
			
			if( error == SMTP_SIS_ERROR || error == SMTP_SIS_INT_ERROR )
			{
				synchronized(mutexPacket) {
			        sendNext = true ;
			        errorFlag = true;
			        mutexPacket.notify();
				}
			}
		}
	}
	
	/**
	 * Method for handeling asyncron events - not used in this class
	 */
	public void CONNChanged(boolean SignalState) {}
	
	/**
	 * Method for handeling asyncron events - not used in this class
	 */
	public void DCDChanged(boolean SignalState) {}
	
	/**
	 * Method for handeling asyncron events - not used in this class
	 */
	public void DSRChanged(boolean SignalState) {}

	/**
	 * Method for handeling asyncron events - not used in this class
	 */
	public void RINGChanged(boolean SignalState) {}

	/**
	 * Return type of error
	 * @return Constant value of a type of error
	 */
	public int getErrorType() {
		return this.errorType;
	}
}

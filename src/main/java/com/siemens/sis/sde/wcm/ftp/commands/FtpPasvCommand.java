/*
 * PASV command whose reply parser, besides code and message, pulls the server's data host and port
 * from the six comma-separated numbers in parentheses and returns them in an FtpPasvResponse.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

import com.siemens.sis.sde.wcm.ftp.FtpException;
import com.siemens.sis.sde.wcm.ftp.FtpStringUtils;

public class FtpPasvCommand extends FtpCommand {
	private static final String PASV_CMD = "PASV";
	
	public FtpPasvCommand() {
		super(PASV_CMD);
	}

	public FtpCommandResponse parseResponse(String response) throws FtpException {
		// findSocketInfo and tokenize run twice, once for the host and once for the port.
		return new FtpPasvResponse(FtpStringUtils.parseCode(response), FtpStringUtils.parseMessage(response), parseIp(response), parsePort(response));
	}
	
	/**
	 * Takes the text between the first '(' and the first ')'; a reply lacking either throws
	 * FtpException.
	 */
	private String findSocketInfo(String response) throws FtpException {
		final char INFO_START = '(';
		final char INFO_END = ')';
		
		int infoStart = response.indexOf(INFO_START);
		int infoEnd = response.indexOf(INFO_END);
		if(infoStart<0 || infoEnd<0) throw new FtpException("Wrong PASV response format : " + response);
		return response.substring(infoStart+1, infoEnd);		
	}
	
	/**
	 * Joins the first four numbers with dots, so "(h1,h2,h3,h4,p1,p2)" gives "h1.h2.h3.h4"; fewer
	 * than four tokens throws.
	 */
	public String parseIp(String response) throws FtpException {
		StringBuffer ipAddress = new StringBuffer();
		String infoString = findSocketInfo(response);
		String[] tokens = FtpStringUtils.tokenize(infoString,",");
		ipAddress.append(tokens[0]);
		for(int i=1; i<4; i++) {
			ipAddress.append('.');
			ipAddress.append(tokens[i]);
		}
		return ipAddress.toString();
	}
	
	/**
	 * The fifth number is the high byte, e.g. tokens 19 and 137 give 19*256+137 = 5001;
	 * non-numeric tokens throw NumberFormatException.
	 */
	public int parsePort(String response) throws FtpException {
		String infoString = findSocketInfo(response);
		String[] tokens = FtpStringUtils.tokenize(infoString,",");
		int high = Integer.parseInt(tokens[4]);
		int low = Integer.parseInt(tokens[5]);
		return high*256+low;
	}
}

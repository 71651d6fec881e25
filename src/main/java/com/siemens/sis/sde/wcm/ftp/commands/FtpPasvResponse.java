/*
 * Reply to PASV that holds, besides code and message, the data host and port parsed by
 * FtpPasvCommand.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpPasvResponse extends FtpCommandResponse {
	String ipAddress;
	int port;


	public FtpPasvResponse(int code, String message, String ipAddress, int port) {
		super(code, message);
		this.ipAddress = ipAddress;
		this.port = port;
	}

	/**
	 * Shows code and host:port but not the server's message text.
	 */
	public String toString() {
		return super.getCode() + " Entered passive mode on : " + this.ipAddress + ":" + this.port;
	}
	
	public String getIpAddress() {
		return this.ipAddress;
	}
	
	public int getPort() {
		return this.port;
	}
}

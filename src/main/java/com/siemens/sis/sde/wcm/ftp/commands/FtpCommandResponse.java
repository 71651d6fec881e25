package com.siemens.sis.sde.wcm.ftp.commands;

/**
 * Reply of the FTP server to a command: its code and the text after it.
 */
public class FtpCommandResponse {
	private int code;
	private String message;

	public FtpCommandResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String toString() {
		return code + message;
	}
}

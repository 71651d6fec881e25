/*
 * RETR command naming the file to download, so toString gives "RETR <filename>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpRetrCommand extends FtpCommand {
	public static final String RETR_CMD = "RETR";
	
	private String filename;
	
	public FtpRetrCommand(String filename) {
		super(RETR_CMD);
		this.filename = filename;
	}
	
	public String getParameters() {
		return this.filename;
	}
}

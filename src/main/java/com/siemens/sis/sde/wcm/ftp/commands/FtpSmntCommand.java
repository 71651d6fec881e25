/*
 * SMNT command carrying the given filename as its argument, sent as "SMNT <filename>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSmntCommand extends FtpCommand {
	private static final String SMNT_CMD = "SMNT";
	
	private String filename;
	
	public FtpSmntCommand(String filename) {
		super(SMNT_CMD);
		this.filename = filename;
	}
	
	public String getParameters() {
		return this.filename;
	}
}

/*
 * APPE command carrying a file name, sent as "APPE <filename>", with the default reply parsing.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpAppeCommand extends FtpCommand {
	private static final String APPE_CMD = "APPE";
	
	private String filename;
	
	public FtpAppeCommand(String filename) {
		super(APPE_CMD);
		this.filename = filename;
	}
	
	public String getParameters() {
		return this.filename;
	}
}

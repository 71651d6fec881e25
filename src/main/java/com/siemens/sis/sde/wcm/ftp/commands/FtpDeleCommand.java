/*
 * DELE command naming the file to delete, so toString gives "DELE <filename>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpDeleCommand extends FtpCommand {
	private static final String DELE_CMD = "DELE";
	
	private String filename;
	
	public FtpDeleCommand(String filename) {
		super(DELE_CMD);
		this.filename = filename;
	}
	
	public String getParameters() {
		return this.filename;
	}
}

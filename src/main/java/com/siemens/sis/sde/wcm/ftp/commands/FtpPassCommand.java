/*
 * PASS command carrying the password as its argument, so toString includes the password as plain
 * text.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpPassCommand extends FtpCommand {
	private static final String PASS_CMD = "PASS";
	
	private String password;
	
	public FtpPassCommand(String password) {
		super(PASS_CMD);
		this.password = password;
	}
	
	public String getParameters() {
		return this.password;
	}
}

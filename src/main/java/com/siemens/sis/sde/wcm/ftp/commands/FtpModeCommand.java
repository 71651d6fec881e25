/*
 * MODE command whose argument is the transfer-mode text passed in.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpModeCommand extends FtpCommand {
	private static final String MODE_CMD = "MODE";
	
	private String mode;
	
	public FtpModeCommand(String mode) {
		super(MODE_CMD);
		this.mode = mode; 
	}
	
	public String getParameters() {
		return this.mode;
	}
}

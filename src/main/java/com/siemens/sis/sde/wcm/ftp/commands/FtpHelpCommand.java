/*
 * HELP command, sent bare or with the name of a command to ask about.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpHelpCommand extends FtpCommand {
	private static final String HELP_CMD = "HELP";
	
	/**
	 * Empty by default, so the no-argument constructor sends just "HELP".
	 */
	private String command = "";
	
	public FtpHelpCommand() {
		super(HELP_CMD);
	}
	
	public FtpHelpCommand(String command) {
		super(HELP_CMD);
		this.command = command;
	}
	
	public String getParameters() {
		return this.command;
	}
}

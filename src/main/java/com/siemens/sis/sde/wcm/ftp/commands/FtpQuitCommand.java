/*
 * QUIT command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpQuitCommand extends FtpCommand {
	private static final String QUIT_CMD = "QUIT";
	
	public FtpQuitCommand() {
		super(QUIT_CMD);
	}
}

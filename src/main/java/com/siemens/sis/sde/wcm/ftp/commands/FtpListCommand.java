/*
 * LIST command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpListCommand extends FtpCommand {
	private static final String LIST_CMD = "LIST";
	
	public FtpListCommand() {
		super(LIST_CMD);		
	}
}

/*
 * STAT command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpStatCommand extends FtpCommand {
	private static final String STAT_CMD = "STAT";
	
	public FtpStatCommand() {
		super(STAT_CMD);
	}
}

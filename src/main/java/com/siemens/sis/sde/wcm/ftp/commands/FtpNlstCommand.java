/*
 * NLST command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpNlstCommand extends FtpCommand {
	private static final String NLST_CMD = "NLST";
	
	public FtpNlstCommand() {
		super(NLST_CMD);
	}
}

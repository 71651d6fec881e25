/*
 * CDUP command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpCdupCommand extends FtpCommand {
	private static final String CDUP_CMD = "CDUP";
	
	public FtpCdupCommand() {
		super(CDUP_CMD);
	}
}

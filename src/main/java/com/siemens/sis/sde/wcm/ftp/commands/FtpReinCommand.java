/*
 * REIN command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpReinCommand extends FtpCommand {
	private static final String REIN_CMD = "REIN";
	
	public FtpReinCommand() {
		super(REIN_CMD);
	}
}

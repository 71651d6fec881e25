/*
 * SITE command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSiteCommand extends FtpCommand {
	private static final String SITE_CMD = "SITE";
	
	public FtpSiteCommand() {
		super(SITE_CMD);
	}
}

/*
 * NOOP command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpNoopCommand extends FtpCommand {
	private static final String NOOP_CMD = "NOOP";
	
	public FtpNoopCommand() {
		super(NOOP_CMD);
	}
}

/*
 * PWD command with no argument, so toString sends only the verb.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpPwdCommand extends FtpCommand {
	private static final String PWD_CMD = "PWD";
	
	public FtpPwdCommand() {
		super(PWD_CMD);
	}
}

/*
 * Builds an FTP USER command; getParameters returns the username given at construction, unchanged
 * and unchecked.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpUserCommand extends FtpCommand {

	private static final String USER_CMD = "USER";

	private String username;

	public FtpUserCommand(String username) {
		super(USER_CMD);
		this.username = username;
	}

	public String getParameters() {
		return username;
	}

}

/*
 * Builds an FTP SYST command that holds no parameter state of its own.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSystCommand extends FtpCommand {

	private static final String SYST_CMD = "SYST";

	public FtpSystCommand() {
		super(SYST_CMD);
	}

}

/*
 * CWD command carrying the target directory, so toString gives "CWD <directory>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpCwdCommand extends FtpCommand {
	private static final String CWD_CMD = "CWD";
	
	private String directory;
	
	public FtpCwdCommand(String directory) {
		super(CWD_CMD);
		this.directory = directory;
	}
	
	public String getParameters() {
		return this.directory;
	}
}

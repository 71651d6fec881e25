/*
 * RMD command carrying the directory to remove, so toString gives "RMD <directory>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpRmdCommand extends FtpCommand {
	private static final String RMD_CMD = "RMD";
	
	private String directory;
	
	public FtpRmdCommand(String directory) {
		super(RMD_CMD);
		this.directory = directory;
	}
	
	public String getParameters() {
		return this.directory;
	}
}

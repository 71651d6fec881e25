/*
 * MKD command carrying the directory to create, so toString gives "MKD <directory>".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpMkdCmd extends FtpCommand {
	private static final String MKD_CMD = "MKD";
	
	private String directory;
	
	public FtpMkdCmd(String directory) {
		super(MKD_CMD);
		this.directory = directory;
	}
	
	public String getParameters() {
		return this.directory;
	}
}

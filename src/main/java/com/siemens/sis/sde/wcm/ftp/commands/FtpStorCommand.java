/*
 * Builds an FTP STOR command whose parameter text is the filename given at construction, returned
 * unchanged.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpStorCommand extends FtpCommand {

	private static final String STOR_CMD = "STOR";

	private String filename;

	public FtpStorCommand(String filename) {
		super(STOR_CMD);
		this.filename = filename;
	}

	public String getParameters() {
		return filename;
	}
}

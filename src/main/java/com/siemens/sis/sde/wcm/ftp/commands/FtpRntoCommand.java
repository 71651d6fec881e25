/*
 * RNTO command carrying the new path for the file named by a preceding RNFR.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpRntoCommand extends FtpCommand {
	public static final String RNTO_CMD = "RNTO";
	
	private String pathname;
	
	public FtpRntoCommand(String pathname) {
		super(RNTO_CMD);
		this.pathname = pathname;
	}
	
	public String getParameters() {
		return this.pathname;
	}
}

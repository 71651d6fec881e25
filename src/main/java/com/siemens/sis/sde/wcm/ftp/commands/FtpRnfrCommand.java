/*
 * RNFR command naming the path to rename; an RNTO with the new name follows it.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpRnfrCommand extends FtpCommand {
	private static final String RNFR_CMD = "RNFR";
	
	private String pathname;
	
	public FtpRnfrCommand(String pathname) {
		super(RNFR_CMD);
		this.pathname = pathname;
	}
	
	public String getParameters() {
		return this.pathname;
	}
}

/*
 * PBSZ command sending the protection buffer size as decimal text, e.g. 0 gives "PBSZ 0".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSePbszCommand extends FtpCommand {
	public static final String PBSZ_CMD = "PBSZ";
	
	private int size;
	
	public FtpSePbszCommand(int size) {
		super(PBSZ_CMD);
		this.size = size;
	}
	
	public String getParameters() {
		return String.valueOf(this.size);
	}
}

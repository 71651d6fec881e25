/*
 * Builds an FTP STRU command; getParameters returns the structure string given at construction,
 * unchanged and unchecked.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpStruCommand extends FtpCommand {

	private static final String STRU_CMD = "STRU";

	private String structure;

	public FtpStruCommand(String structure) {
		super(STRU_CMD);
		this.structure = structure;
	}

	public String getParameters() {
		return structure;
	}

}

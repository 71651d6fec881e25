/*
 * REST command sent without a restart marker, so toString gives just "REST".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpRestCommand extends FtpCommand {
	private static final String REST_CMD = "REST";
	
	public FtpRestCommand() {
		super(REST_CMD);
	}
}

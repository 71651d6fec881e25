/*
 * ACCT command whose argument is the account text given, sent as "ACCT <text>" by
 * FtpCommand.toString.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpAcctCommand extends FtpCommand {
	private static final String ACCT_CMD = "ACCT";
	
	private String accountInformation;
	
	/**
	 * @param accountInformation Account information.
	 */
	public FtpAcctCommand(String accountInformation) {
		super(ACCT_CMD);
		this.accountInformation = accountInformation;
	}
	
	public String getParameters() {
		return this.accountInformation; 
	}
}

/*
 * PROT command setting the data-channel protection level from a single-letter code, with the four
 * codes as constants.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSeProtCommand extends FtpCommand {
	public static final String PROT_CMD = "PROT";
	
	public static final char PROT_CODE_CLEAR = 'C';
	public static final char PROT_CODE_SAFE = 'S';
	public static final char PROT_CODE_CONFIDENTIAL = 'E';
	public static final char PROT_CODE_PRIVATE = 'P';
	
	/**
	 * Code of the protection level. 
	 */
	private char protCode;
	
	public FtpSeProtCommand(char protCode) {
		super(PROT_CMD);	
		this.protCode = protCode;
	}
	
	/**
	 * E.g. PROT_CODE_PRIVATE gives "PROT P"; any other char given to the constructor is sent as
	 * is.
	 */
	public String getParameters() {
		return String.valueOf(protCode);
	}
}

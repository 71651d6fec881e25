/*
 * ALLO command whose arguments are a size and, after " R ", a maximum record size.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpAlloCommand extends FtpCommand {
	private static final String ALLO_CMD = "ALLO";
	private static final String PARAM_SEPARATOR = " R ";
	
	private int size;
	private int maxRecordSize;
	
	public FtpAlloCommand(int size, int maxRecordSize) {
		super(ALLO_CMD);
		this.size = size;
		this.maxRecordSize = maxRecordSize;
	}

	/**
	 * E.g. size 1024 and record size 128 give "1024 R 128", so the line is "ALLO 1024 R 128".
	 */
	public String getParameters() {
		return Integer.toString(size) + PARAM_SEPARATOR + Integer.toString(maxRecordSize);
	}
}

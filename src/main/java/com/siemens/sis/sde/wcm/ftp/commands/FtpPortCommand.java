/*
 * PORT command naming the host and port the server should connect to for data, sent as six
 * comma-separated numbers.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpPortCommand extends FtpCommand {
	private static final String PORT_CMD = "PORT";
	
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	private int p1;
	private int p2;
	
	public FtpPortCommand(int h1, int h2, int h3, int h4, int p1, int p2) {
		super(PORT_CMD);
		this.h1 = h1;
		this.h2 = h2;
		this.h3 = h3;
		this.h4 = h4;
		this.p1 = p1;
		this.p2 = p2;
	}
	
	/**
	 * E.g. port 5001 passed as p1 19 and p2 137 (19*256+137) gives "h1,h2,h3,h4,19,137"; each
	 * value is written as given, with no range check.
	 */
	public String getParameters() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(h1);
		buffer.append(",");
		buffer.append(h2);
		buffer.append(",");
		buffer.append(h3);
		buffer.append(",");
		buffer.append(h4);
		buffer.append(",");
		buffer.append(p1);
		buffer.append(",");
		buffer.append(p2);
		return buffer.toString();
	}
}

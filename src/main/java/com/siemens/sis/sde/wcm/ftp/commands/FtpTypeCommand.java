/*
 * Builds an FTP TYPE command from a type character plus an optional size, used only when positive.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpTypeCommand extends FtpCommand {

	private static final String TYPE_CMD = "TYPE";

	private char type;

	private int size = -1;

	public FtpTypeCommand(char type) {
		super(TYPE_CMD);
		this.type = type;
	}

	public FtpTypeCommand(char type, int size) {
		super(TYPE_CMD);
		this.type = type;
		this.size = size;
	}

	public String getParameters() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(type);
		buffer.append(' ');

		// A size of zero or the default -1 is dropped but the space stays, so type 'A' gives "A "
		// while 'L' with 8 gives "L 8".
		if (size > 0) {
			buffer.append(size);
		}
		return buffer.toString();
	}

}

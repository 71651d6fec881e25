/*
 * Base of the FTP commands: it holds the verb, builds the sent line from getParameters and splits
 * a reply into code and message. Subclasses override getParameters to supply arguments; commands
 * without one inherit the empty default.
 */
package com.siemens.sis.sde.wcm.ftp.commands;

import com.siemens.sis.sde.wcm.ftp.FtpException;
import com.siemens.sis.sde.wcm.ftp.FtpStringUtils;
import com.siemens.sis.sde.wcm.ftp.IFtpCommand;

public abstract class FtpCommand implements IFtpCommand {
	public static final String END_OF_LINE = "\r\n";
	public static final char MULTILINE_INDICATOR = '-';
	public static final char SPACE = ' ';
	public static final String PARAMS_EMPTY = "";
	
	private String command;
	
	public FtpCommand(String command) {
		this.command = command;
	}
	
	public String getCommand() {
		return command;
	}
	
	public String toString() {
		String params = getParameters();
		// Empty parameters give the bare verb, e.g. "NOOP" rather than "NOOP " with a trailing
		// space.
		if (params.equals("")) {
			return command;
		} else { 
			return command + SPACE + params;
		}
	}
	
	public FtpCommandResponse parseResponse(String response) throws FtpException {
		// E.g. "250 Done" gives code 250 and message " Done".
		return new FtpCommandResponse(FtpStringUtils.parseCode(response), FtpStringUtils.parseMessage(response));
	}

	public String getParameters() {
		return PARAMS_EMPTY;
	}
}

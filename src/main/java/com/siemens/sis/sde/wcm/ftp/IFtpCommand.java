/*
 * Contract for one FTP control command: its verb, its argument text, its sent form and parsing of
 * its reply.
 */
package com.siemens.sis.sde.wcm.ftp;

import com.siemens.sis.sde.wcm.ftp.commands.FtpCommandResponse;

public interface IFtpCommand {
	String toString();
	
	String getCommand();
	
	String getParameters();
	
	FtpCommandResponse parseResponse(String response) throws FtpException;
}

/*
 * Checked exception the FTP layer throws with a text message.
 */
package com.siemens.sis.sde.wcm.ftp;

public class FtpException extends Exception
{
	public FtpException(String message)
	{
		super(message);
	}
}

/*
 * AUTH command naming the security mechanism to negotiate, sent as "AUTH <mechanism>", e.g. "AUTH
 * TLS".
 */
package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSeAuthCommand extends FtpCommand {
	public static final String AUTH_CMD = "AUTH";
	
	private String mechanismName;
	
	public FtpSeAuthCommand(String mechanismName) {
		super(AUTH_CMD);
		this.mechanismName = mechanismName;
	}
	
	public String getParameters() {
		return this.mechanismName;
	}
}

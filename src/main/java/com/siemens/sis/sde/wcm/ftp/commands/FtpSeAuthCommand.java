package com.siemens.sis.sde.wcm.ftp.commands;

public class FtpSeAuthCommand extends FtpCommand {
	public static final String RETR_CMD = "AUTH";
	
	private String mecahnismName;
	
	public FtpSeAuthCommand(String mecahnismName) {
		super(RETR_CMD);
		this.mecahnismName = mecahnismName;
	}
	
	public String getParameters() {
		return this.mecahnismName;
	}
}

package com.siemens.sis.sde.wcm.ftp;

/**
 * Contains the default ftp host info for the ftp client.
 */
public class FtpDefaultServerInfo {
	  public static final String HOST= "ftp.default.com";
	  public static final int PORT= 21;
	  public static final String USERNAME= "anonymous";
	  public static final String PASSWORD= "pass";
	  public static final String DIRECTORY= "";
}

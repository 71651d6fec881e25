/*
 * Gives names to the numeric FTP reply codes, so a three-digit value read by
 * FtpStringUtils.parseCode can be compared with a named constant instead of a literal.
 */
package com.siemens.sis.sde.wcm.ftp;

public abstract class FtpResponseCodes {
	/**
	 * 1xx replies are preliminary: the server will send another reply before the command finishes.
	 */
	public static int RESTART_MARKER = 110;
	public static int SERVICE_READY_IN = 120;
	public static int DATA_CONNECTION_ALREADY_OPEN = 125;
	public static int FILE_STATUS_OK = 150;
	/**
	 * 2xx replies mean the requested action completed.
	 */
	public static int CMD_OK = 200; //Command okay.
	public static int CMD_NOT_IMPLEMENTED_SUPERFLOUS = 202;//Command not implemented, superfluous at this site.
	public static int SYSTEM_STATUS = 211;
	public static int DIRECTORY_STATUS = 212;
	public static int FILE_STATUS = 213;
	public static int HELP_MESSAGE = 214;
	public static int NAME_SYSTEM = 215;
	public static int SERVICE_READY = 220;
	public static int SERVICE_CLOSING_CONNECTION = 221;
	public static int DATA_CONNECTION_OPEN = 225;
	public static int CLOSING_DATA_CONNECTION_FILE_ACTION_SUCCESSFUL = 226;
	public static int ENTERING_PASSIVE_MODE = 227;
	public static int USER_LOGGED_IN = 230; //User logged in, proceed. 
	public static int REQUESTED_ACTION_COMPLETED = 250;
	public static int PATHNAME_CREATED = 257;
	/**
	 * 3xx replies mean the command was accepted but the server waits for a further command, e.g.
	 * 331 after a user name expects PASS.
	 */
	public static int USER_OK_PASSWORD_NEEDED = 331;
	public static int ACCOUNT_NEEDED = 332;
	public static int ACTION_PENDING = 350;
	/**
	 * 4xx replies report a transient failure, so the same command may succeed if sent again.
	 */
	public static int SERVICE_NOT_AVAILABLE = 421;
	public static int CANNOT_OPEN_DATA_CONNECTION = 425;
	public static int CONNECTION_CLOSED_TRANSFER_ABORTED = 426;
	public static int ACTION_NOT_TAKEN_BUSY = 450;
	public static int ACTION_ABORTED_LOCAL_ERROR = 451;
	public static int ACTION_NOT_TAKEN_INSUFFICIENT_SPACE = 452;
	/**
	 * 5xx replies report a permanent failure, so repeating the command unchanged will not help.
	 */
	public static int SYNTAX_ERROR_CMD_UNRECOGNIZED = 500;
	public static int SYNTAX_ERROR_IN_PARAMS_OR_ARGS = 501;
	public static int CMD_NOT_IMPLEMENTED = 502;
	public static int CMD_BAD_CMD_SEQUENCE = 503;
	public static int CMD_NOT_IMPLEMENTED_FOR_PARAM = 504;
	public static int ACTION_NOT_TAKEN_NO_ACCESS = 550;
	public static int ACTION_ABORTED_PAGE_TYPE_UNKNOWN = 551;
	public static int ACTION_ABORTED_EXCEEDED_ALLOCATION = 552;
	public static int ACTION_NOT_TAKEN_FILENAME_NOT_ALLOWED = 553;
}

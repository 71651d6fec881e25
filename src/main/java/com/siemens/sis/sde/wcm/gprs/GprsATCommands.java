/*
 * Holds the AT command strings GprsHandler sends and the reply prefixes it matches, for
 * registration and PDP context setup. Each command ends in a carriage return, and the helpers
 * splice the APN or credentials in as given, without escaping.
 */
package com.siemens.sis.sde.wcm.gprs;

import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * AT command strings for the TC65 terminal GPRS connection handling
 */
public class GprsATCommands {
	/**
	 * Attempts GprsHandler gives sendAndRetry for the dial-up and attach steps; it is not final,
	 * so code in this package may change it.
	 */
	static int GPRS_AT_COMMAND_RETRIES = 3;

	public static String NetworkInfo = "at+cops?\r";
	static final String NetworkRegistrationStatus = "at+creg?\r";
	public static String DefinePdpContext(String apn) {
		return "at+cgdcont=1,\"IP\",\"" + apn + "\"\r";
	}

	public static String DefinePdpContextStatus = "at+cgdcont?\r";
	public static String ValidPdpContextStatusOK(String apn) {
		// No closing quote is added, so a status reply matches by prefix whether or not an address
		// follows.
		return "+CGDCONT: 1,\"IP\",\"" + apn;
	}

	public static String ValidPdpContextStatusNoIP(String apn) {
		// Adds the all-zero address; GprsHandler redefines the context when a reply starts with
		// this.
		return ValidPdpContextStatusOK(apn) + "\",\"0.0.0.0\"";
	}

	public static String ActivatePdpContext = "at+cgact=1,1\r";
	public static String ActivatePdpContextStatus = "at+cgact?\r";

	public static String PdpContextDeactivate = "at+cgact=0,1\r";

	public static String ShowPdpAddress = "at+cgpaddr=1\r";

	public static String GetImei = "at+cgsn\r";

	public static String CheckGPRSConnection = "at+cgreg?\r";

	public static String AttachPdpContext = "at+cgatt=1\r";
	public static String AttachPdpContextStatus = "at+cgatt?\r";
	public static String ValidPdpContextStatus = "+CGATT: 1";

	public static String GetErrorInfo = "at+ceer\r";

	public static String StatusConnectionTypeGPRS = "at^sics?\r";
	public static String SelectConnectionTypeGPRS = "at^sics=0,conType,GPRS0\r";

	public static String DialupNetworkAccessParametersStatus = "at^sjnet?\r";

	public static String SelectApnForGPRS(String apn) {
		return "at^sics=0,apn,\"" + apn + "\"\r";
	}

	public static String DialupNetworkAccessParameters(String apn,
			String apn_user, String apn_password) {
		// A null user or password sends both as empty strings, so a user given without a password
		// is dropped.
		if (apn_user == null || apn_password == null) {
			Logger.debug("at^sjnet=\"gprs\", \"" + apn + "\", \"\", \"\"\r");
			return "at^sjnet=\"gprs\", \"" + apn + "\", \"\", \"\"\r";
		} else {
			// the password is masked in the log
			Logger.debug("at^sjnet=\"gprs\", \"" + apn + "\", \"" + apn_user + "\", \"****\"\r");
			return "at^sjnet=\"gprs\", \"" + apn + "\", \"" + apn_user + "\", \"" + apn_password + "\"\r";
		}
	}
}

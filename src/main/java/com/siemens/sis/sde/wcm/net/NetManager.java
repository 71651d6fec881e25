package com.siemens.sis.sde.wcm.net;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.message.AlarmSMSMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.sim.SIMManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Network manager for network logon, logoff and handling of PLMN selection
 */
public class NetManager {
	/**
	 * Static and final instance of NetManager
	 */
	public static final NetManager INSTANCE = new NetManager();

	private static final String NETWORK_LOGON = "AT+CFUN=1\r";

    /**
     * Network logoff command
     */
	private static final String NETWORK_LOGOFF = "AT+CFUN=4\r";

	/**
	 * Reports network registration information
	 */
	private static final String NETWORK_REGISTRATION_STATUS = "AT+CREG?\r";

	/**
	 * Automatic operator selection
	 */
	private static final String AUTOMATIC_OPERATOR_SELECTION = "AT+COPS=0\r";

	 /**
     * Command to output detailed information about the serving cell
     */
    private static final String MONITORING_SERVING_CELL = "AT^SMONI\r";

	/**
	 * GPRS de-registered and not available for emergency calls
	 */
	public static final int GPRS_DEREGISTERED = 0;

	/**
	 * GPRS registered
	 */
	public static final int GPRS_REGISTERED = 1;

	/**
	 * GPRS not available and not searching for an operator
	 */
	public static final int GPRS_NO_NETWORK = 2;

	/**
	 * GPRS registration denied
	 */
	public static final int GPRS_DENIED = 3;

	/**
	 * GPRS registration status unknown
	 */
	public static final int GPRS_UNKNOWN = 4;

	/**
	 * GPRS registered, roaming
	 */
	public static final int GPRS_REGISTERED_ROAMING = 5;

	/**
	 * Network registration timeout
	 */
	private static final long TIMEOUT_REGISTRATION = 60000;

	/**
	 * Normal startup
	 */
	public static final byte STARTUP_NORMAL = 0;

	/**
	 * Startup in airplane mode. Network registration not available.
	 */
	public static final byte STARTUP_AIRPLANE = 1;

	/**
	 * 500 ms
	 */
	private static final long TICK_TIME = 500L;

	/**
	 * Startup reason for airplane mode
	 */
	private static final String STARTUP_REASON_AIRPLANE_MODE = "AIRPLANE MODE";

	/**
	 * Registration status is unregistered by default
	 */
	private boolean registrationStatus = false;

	/**
	 * Lock for the registration status
	 */
	private final Boolean mutexRegistrationStatus = new Boolean(false);

	/**
	 * Signal strength
	 */
	private int signalStrength = 5;

	/**
	 * Airplane mode on by default
	 */
	public boolean airplaneMode = true;

	/**
	 * Phonebook status is not ready
	 */
	public boolean simPhonebookReady = false;

	/**
	 * PLMN currently selected in the module in manual mode
	 */
	private String EHS6PLMN = "";

	/**
	 * Startup reason
	 */
	private byte reason;

	/**
	 * Lock for the startup reason
	 */
	private final Boolean mutexReason = new Boolean(false);

	/**
	 * Lock for the phonebook ready flag
	 */
	private final Boolean mutexPBReady = new Boolean(false);

	/**
	 * Do nothing in private constructor
	 */
	private NetManager() {
	}

	/**
	 * Check if the WCM is registered in the GSM network
	 * 
	 * @return true if im registration status and false otherwise
	 */
	public boolean getRegistrationStatus() {
		synchronized (mutexRegistrationStatus) {
			return registrationStatus;
		}
	}

	/**
	 * Return the value of the signal strength
	 * 
	 * @return If the module is registered, it returns the signal strength, and if
	 *         not, 99
	 */
	public synchronized int getSignalStrength() {
		if (registrationStatus) {
			return signalStrength;
		}
		return 99;
	}

	/**
	 * Sends the command for logoff in the GSM network
	 */
	private void logOff() {
		EHS6Connector.INSTANCE.sendATCmd(NETWORK_LOGOFF);
		registrationStatus = false;
		airplaneMode = true;
	}

    /**
     * Sends the command for logon in the GSM network and check if the module is registered
     */
	private void logOn() {
		EHS6Connector.INSTANCE.sendATCmd(NETWORK_LOGON);
		airplaneMode = false;

		/* Config settings */
		String plmn_config = ConfigurationManager.INSTANCE.getStringValue("PLMN");

		if (plmn_config == null || plmn_config.length() == 0) {
			/* No PLMN in the configuration set - switch to "Automatic operator selection" mode */
			SIMManager.INSTANCE.setPreferredOperator();
		} else {
			/* Set preferred PLMN */
			SIMManager.INSTANCE.setPreferredOperator(plmn_config);
		}

		/* Wait max 60s */
		waitForRegistrationStatus();
		if (!registrationStatus) {

			SIMManager.INSTANCE.setPreferredOperator();

			/* Wait max 60s */
			waitForRegistrationStatus();

			if (registrationStatus) {

				/* send an SMS-message, if fallback mode (using any available PLMN) was enabled */
				sendRegistrationFallbackSMS();
				Logger.debug("Could not register the the network inbetween 60s!");
			} else {
				Logger.warn("Could not send fallback SMS!");
			}
		} else {
			String servingCellInfo = EHS6Connector.INSTANCE.sendATCmd(MONITORING_SERVING_CELL);
			Logger.info("Serving cell info: " + servingCellInfo);
		}
	}
	
	
	/**
	 * Tries to register the EHS6 to the network for 60 seconds
	 */
	private void waitForRegistrationStatus() {
		long timeTryingToRegisterStart = System.currentTimeMillis();
		while (timeTryingToRegisterStart + TIMEOUT_REGISTRATION > System.currentTimeMillis()) {

			queryRegistrationStatus();
			if (!registrationStatus) {
				try {
					Thread.sleep(TICK_TIME);
				} catch (InterruptedException e) {
				}

			} else {
				Logger.debug("Could successfully register to the network!");
				break;
			}
		}
	}

	/**
	 * Logs off from the GSM network.
	 */
	public void mcuLogOff() {
		logOff();
	}

	/**
	 * Logs on to the GSM network.
	 */
	public void mcuLogOn() {
		logOn();
	}

	/**
	 * Method, which sends SMS to notify the customer with adjustment problem for
	 * the network provider specified in the configuration. That happens, when the
	 * WCM could only register to the network by automatic operator selection.
	 */
	private void sendRegistrationFallbackSMS() {
		String smsText = "Can not register to PLMN: "
				+ ConfigurationManager.INSTANCE.getStringValue("PLMN") + '\n' + "Available Networks:"
				+ '\n';
		smsText += getAvailablePLMNs();

		smsText += "SignalStrength: " + getSignalStrength();

		SMSMessage msg = new AlarmSMSMessage(smsText);
		MessageHandler.INSTANCE.send(msg);
		msg = null;
	}

	/**
	 * Return all boundary network providers
	 * 
	 * @return The list of the boundary network providers for the WCM
	 */
	private String getAvailablePLMNs() {
		String info = "";
		String temp = "";
		int openp = 0;
		int closedp = 0;

		String response = queryEHS6AvailablePLMNs();
		if (response.indexOf("OK") > -1) {

			try {

				do {
					openp = response.indexOf("(", openp + 1);

					if (openp == -1) {
						break;
					}

					closedp = response.indexOf(")", openp + 1);
					temp = response.substring(openp + 1, closedp);

					if (temp.length() > 3) {

						/* Operator availability */
						info += temp.substring(0, 1) + ",";

						String opTemp = temp.substring(1 + temp.lastIndexOf('\"', temp.length() - 2), temp.length() - 1);
						info += opTemp + "\r\n";
					}

					openp = closedp;

				} while (closedp != -1);

			} catch (Exception e) {
				DataLogger.INSTANCE.logException(e);
			}

			if (info.equals("")) {
				info = "none.";
			}
		} else {
			info = "Error retrieving PLMNs.";
		}
		Logger.debug("Available PLMNs:");
		Logger.debug(info);

		return info;
	}

	/**
	 * Sends AT command to initiation of network search.
	 * 
	 * @return The response of the EHS6 component for AT+COPS=?, saved as a string. The only thing that we
	 *         are interested in, is whether the network interface is still present, nevertheless, the
	 *         whole string is returned.
	 */
	private String queryEHS6AvailablePLMNs() {
		String ret = "";
		for (int j = 0; j < 3; j++) {
			ret = EHS6Connector.INSTANCE.sendATCmd("AT+COPS=?\r");
			/*
			 * Check if the response of the sendATCmd method is OK -> it means that the
			 * network interface is still available.
			 */
			if (ret.indexOf("OK\r\n") > -1) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				DataLogger.INSTANCE.logException(e);
			}
		}
		return ret;
	}

	/**
	 * Handles the URC +CGREG: gprsStatus.
	 * 
	 * @param gprsStatus GPRS status
	 */
	public synchronized void onGprsStatus(String gprsStatus) {
		int index = gprsStatus.indexOf(':');
		try {
			Integer.parseInt(gprsStatus.substring(index + 1).trim());

		} catch (NumberFormatException e) {
			DataLogger.INSTANCE.logException(e);
		}
	}

	/**
	 * Handles the URC +NOCARRIER
	 */
	public void onNoCarrier(String noCarrier) {
		synchronized (mutexRegistrationStatus) {
			registrationStatus = false;
			mutexRegistrationStatus.notifyAll();
		}
	}

	/**
	 * Handles the URC +CREG
	 */
	public void onRegistration(String creg) {
		int index;
		synchronized (mutexRegistrationStatus) {
			Logger.debug("23.onRegistration: +CREG parsed [" + creg.trim() + "]");
			index = creg.indexOf(':');
			String cregV = creg.substring(index + 1).trim();
			try {
				if (Integer.parseInt(cregV) == 1 || Integer.parseInt(cregV) == 5) {
					registrationStatus = true;
				} else {
					registrationStatus = false;
				}
			} catch (NumberFormatException e) {
				DataLogger.INSTANCE.logException(e);
			}
			mutexRegistrationStatus.notifyAll();
		}

	}

	/**
	 * Handles the URC +CSQ
	 */
	public synchronized void onSignal(String csq) {
		int index = csq.indexOf(',');
		try {
			signalStrength = Integer.parseInt(csq.substring(index + 1).trim());
			if (signalStrength == 99) {
				signalStrength = 0; // when 99 -> no signal
			}
		} catch (NumberFormatException e) {
			DataLogger.INSTANCE.logException(e);
		}
	}

	/**
	 * Handles the URC ^SYSSTART
	 */
	public synchronized void onStartupReasonEvent(String reasonStr) {
		synchronized (mutexReason) {
			reason = STARTUP_NORMAL;
			if (reasonStr.indexOf(STARTUP_REASON_AIRPLANE_MODE) != -1) {
				reason = STARTUP_AIRPLANE;
			}
			mutexReason.notifyAll();
		}
		Logger.debug("23.onStartupReasonEvent: Startup reason parsed [" + reason + "]");
	}

	/**
	 * Handles the URC ^PBREADY
	 */
	public void onPBReady() {
		synchronized (mutexPBReady) {
			simPhonebookReady = true;
			mutexPBReady.notifyAll();
		}
		Logger.debug("23.onPBReady: SIM phonebook ready");
	}

	/**
	 * Waits to receive the phonebook READY flag
	 */
	public void waitForPBReady() {
		synchronized (mutexPBReady) {
			Logger.debug("23.waitForPBReady: SIM phonebook not ready.");
			while (!simPhonebookReady) {
				try {
					mutexPBReady.wait(1000);
					Logger.debug("23.waiting for +PBREADY");
					String s = EHS6Connector.INSTANCE.sendATCmd("AT+CPMS?\r");
					if (!EHS6Connector.replyOK(s)) {
						continue;
					}
					Logger.debug("23.SIM phonebook ready.");
					simPhonebookReady = true;
				} catch (InterruptedException ex) {
				}
				break;
			}
		}
	}

	private boolean isAutomaticOperatorSelection() {
		String s = EHS6Connector.INSTANCE.sendATCmd("AT+COPS?\r");
		Logger.debug("isAutomaticOperatorSelection: result=" + s);
		if (s.indexOf("+COPS: 0") > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Set operator selection mode according to the configuration
	 * 
	 * @param plmnConfig The configured PLMN, or null/empty for automatic selection
	 * @return true if the operator selection succeeded
	 */
	private boolean setCOPSafterAirplaneMode(String plmnConfig) {
		boolean success = false;

		/*
		 * fallback mode - try for 60s to set manual or automatic network
		 * operator selection
		 */
		long timeTryingToRegisterStart = System.currentTimeMillis();

		/* PLMN not configured */
		if (plmnConfig == null | "".equals(plmnConfig)) {
			if (isAutomaticOperatorSelection()) {
				return true;
			}
		}

		do {
			if (plmnConfig == null || "".equals(plmnConfig)) {

				/* No PLMN configured -> try automatic operator selection mode */
				success = SIMManager.INSTANCE.setPreferredOperator();

				if (success) {
					break;
				}
			} else {

				/* Set configured PLMN */
				success = SIMManager.INSTANCE.setPreferredOperator(plmnConfig);

				if (success) {
					break;
				}
			}
		} while (timeTryingToRegisterStart + TIMEOUT_REGISTRATION > System.currentTimeMillis());
		return success;
	}


	/**
	 * Set operator selection mode according to the configuration.
	 * 
	 * If no PLMN is configured, automatic operator selection is set unless the modem is already in
	 * automatic mode. If a PLMN is configured, it is set unless the modem is already in manual mode
	 * with this PLMN selected.
	 */
	public void configureEHS6PLMNSelection() {
		
		/* Config settings */
		String plmn_config = ConfigurationManager.INSTANCE.getStringValue("PLMN");

		/* get the current registration mode (automatic/manual) of the modem */
		int registrationMode = getEHS6RegistrationMode();

		/* PLMN not configured */
		if (plmn_config == null || "".equals(plmn_config)) {

			if(registrationMode!=0) {
				setCOPSafterAirplaneMode(null);
			}

		} else {
			/* PLMN configured */

			if(registrationMode!=1) {
				setCOPSafterAirplaneMode(plmn_config);

			} else if(!EHS6PLMN.equals(plmn_config)) {
				setCOPSafterAirplaneMode(plmn_config);
			}

			/* else:
			 * Registration Mode is set to Manual with desired PLMN selected */

		}
	}
	
	/**
	 *
	 * Network registration
	 * return: 
     *       0, automatic (<plmn> field ignored);
     *       1, manual (<oper> field shall be present);
     *       4, manual/automatic (<oper> field shall be present).
	 *       
	 */
	private int getEHS6RegistrationMode(){

		int registrationMode = -1;

		/* Checks the module operator mode */
		String response = EHS6Connector.INSTANCE.sendATCmd("AT+COPS?\r");

		if (response.indexOf("OK") > -1) {

			/* +COPS: 0 - Automatic mode */
			int ind = response.indexOf(":");
			try {
				registrationMode = Integer.parseInt(response.substring(ind+1, ind+3).trim());
				} catch (Exception e) {
				DataLogger.INSTANCE.logException(e);
				}

			if (registrationMode == 1) {

				int commaIndex = response.indexOf(",", ind);

				if (commaIndex > ind) {

					/* get index of first quote */
					int beginIndexPLMN = response.indexOf("\"", commaIndex);

					if (beginIndexPLMN > 0) {
						try {
							/* +COPS: 1,x,"25007" - Manual network selection mode $ PLMN = 25007 */
							int endIndexPLMN = response.indexOf("\"", beginIndexPLMN + 1);
							EHS6PLMN = response.substring(beginIndexPLMN + 1,
									endIndexPLMN);
						} catch (Exception e) {
							DataLogger.INSTANCE.logException(e);
						}
					}
				}
			}
		}
    	return registrationMode;
	}

	/**
	 * Sends AT command to get the registration status of the EHS6 component and updates the
	 * registration status (registered locally or roaming).
	 */
	public void queryRegistrationStatus() {

		String response = EHS6Connector.INSTANCE.sendATCmd(NETWORK_REGISTRATION_STATUS);
		System.out.println(response);

		int cregPosition = response.indexOf(",1");
		int cregPosition2 = response.indexOf(",5");

		synchronized (mutexRegistrationStatus) {
			if (cregPosition > -1) {
				registrationStatus = true;
			} else if (cregPosition2 > -1) {
				registrationStatus = true;
			} else {
				registrationStatus = false;
			}
		}

	}
}

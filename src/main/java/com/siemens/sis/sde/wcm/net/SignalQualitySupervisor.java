/*
 * Decides before a data transmission whether the radio link is good enough, and switches the modem
 * between the 2G and 3G access technologies when it is not. isDataSendingPossible reloads its
 * thresholds from ConfigurationManager and then loops. In each pass, getNetworkInfo queries the
 * serving cell through EHS6Connector and parses the technology and signal strength,
 * isSignalStrengthAcceptable compares the strength with that technology's threshold, and changeRat
 * sends the AT command for the other technology. init must be called on the singleton first; until
 * then every check answers false.
 */
package com.siemens.sis.sde.wcm.net;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.util.StringUtils;

public class SignalQualitySupervisor {
	
	/**
	 * Holds one parsed serving-cell reading; signalStrength stays null when the number was
	 * unparsable, the technology was neither "2G" nor "3G", or the modem was still searching.
	 */
	private class NetworkInfo {
		public String currentRat;
		public Integer signalStrength;

		public NetworkInfo(String rat, Integer signalStrength) {
			this.currentRat = rat;
			this.signalStrength = signalStrength;
		}
	}
	
	/**
	 * The constructor is private, so every caller shares this instance's thresholds and
	 * initialized flag.
	 */
	public final static SignalQualitySupervisor INSTANCE = new SignalQualitySupervisor();
	
	private final static String MONITORING_SERVING_CELL = "AT^SMONI\r";
	
	private final static String RAT_2G_CONFIG = "AT^SXRAT=0\r";
	
	private final static String RAT_3G_CONFIG = "AT^SXRAT=2\r";
	
	/**
	 * Pause after a successful switch so the modem can register before the next reading.
	 */
	private final static int TIME_FOR_REGISTRATION = 1; // [sec]

	private final static String RAT_2G = "2G";
	
	private final static String RAT_3G = "3G";
	
	private int minSignalStrengthFor3G;
	
	private int minSignalStrengthFor2G;
	
	private int waitingTime;
	
	/**
	 * Nonzero enables the measure-and-switch loop; zero makes isDataSendingPossible only log the
	 * serving cell and answer true.
	 */
	private int isRatChangeEnabled;
	
	private boolean initialized = false;

	private SignalQualitySupervisor() {
	}
	
	public void init() {
		this.initialized = true;
	}
	
	/**
	 * Runs at the start of every check, so configuration changes take effect on the next call.
	 */
	private void readParams() {
		minSignalStrengthFor2G = ConfigurationManager.INSTANCE.getIntegerValue("SigalThreshold_2G");
		minSignalStrengthFor3G = ConfigurationManager.INSTANCE.getIntegerValue("SigalThreshold_3G");
		waitingTime = ConfigurationManager.INSTANCE.getIntegerValue("Waiting_Time");
		isRatChangeEnabled = ConfigurationManager.INSTANCE.getIntegerValue("RAT_CHG");
	}	

	private void sleep(int seconds) {
		try {
			// An interrupt ends the pause early and is only logged, so callers go on as if the
			// full time had passed.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			DataLogger.INSTANCE.logException(e);
		}
	}

	private String sendSmoni() {
		String response = EHS6Connector.INSTANCE.sendATCmd(MONITORING_SERVING_CELL);
		// The reply is logged before it is checked, so rejected replies are traced too.
		FFSLogger.info(new StringBuffer("Serving cell info: ").append(response).toString());
		if (!EHS6Connector.replyOK(response)) {
			return null;
		}
		return response;
	}
	
	private NetworkInfo getNetworkInfo() {
		final int numberOfRetries = 3;
		
		// Up to three attempts, one second apart. If all three commands fail, the result is null.
		// A reply ending in "SEARCH" means no cell yet, and the third such reply returns the
		// technology with a null strength.
		for (int i = 1; i <= numberOfRetries; i++) {
			String response = sendSmoni();
			
			if (response != null) {
				// With comma, colon and carriage return as separators, tokens[0] is the
				// technology; strength is field 4 for 3G and field 2 for 2G.
				String tokens[] = StringUtils.INSTANCE.tokenize(response, ',', ':', '\r');
				if (!tokens[tokens.length - 1].equals("SEARCH")) {
					String currentRat = tokens[0].trim();
					Integer signalStrength = null;
					try {
						if (currentRat.equals(RAT_3G)) {
							signalStrength = Integer.valueOf(tokens[4].trim());
						} else if (currentRat.equals(RAT_2G)) {
							signalStrength = Integer.valueOf(tokens[2].trim());
						}
					} catch (NumberFormatException e) {}
					
					return new NetworkInfo(currentRat, signalStrength);
				} else {
					if (i < numberOfRetries) {
						sleep(1);
					} else {
						return new NetworkInfo(tokens[0].trim(), null);
					}
				}
			} else {
				sleep(1);
			}
		}
		return null;
	}
	
	/**
	 * A missing reading answers true, so a modem that cannot be queried never blocks sending. A
	 * null strength counts as too weak. The comparison is strict: with threshold -100, -95 passes
	 * and -100 fails.
	 */
	private boolean isSignalStrengthAcceptable(NetworkInfo networkInfo) {
		if (networkInfo == null) {
			FFSLogger.info("Not possible to obtain network info, not possible to make a decision about RAT switch");
			return true;
		} else if (networkInfo.signalStrength == null && networkInfo.currentRat != null) {
			return false;
		} else if (networkInfo.currentRat.equals(RAT_3G) && networkInfo.signalStrength.intValue() > minSignalStrengthFor3G) {
			FFSLogger.info(new StringBuffer("Signal strength for 3G: ").append(networkInfo.signalStrength).append(", threshold for 3G: ")
				.append(minSignalStrengthFor3G).toString());
			return true;
		} else if (networkInfo.currentRat.equals(RAT_2G) && networkInfo.signalStrength.intValue() > minSignalStrengthFor2G) {
			FFSLogger.info(new StringBuffer("Signal strength for 2G: ").append(networkInfo.signalStrength).
					append(", threshold for 2G: ").append(minSignalStrengthFor2G).toString());
			return true;
		}
		FFSLogger.warn(new StringBuffer("Obtained signal strength is too low: ")
			.append(networkInfo.signalStrength)
			.append("dBm, configured minumum: ")
			.append(networkInfo.currentRat.equals(RAT_3G) ? minSignalStrengthFor3G : minSignalStrengthFor2G).toString());
		return false;
	}
	
	/**
	 * Anything other than "3G" is switched to the 3G configuration; a failed switch is only logged
	 * and the caller measures again.
	 */
	private void changeRat(String currentRat) {
		String response;
		if (currentRat.equals(RAT_3G)) {
			FFSLogger.info("Changing RAT from 3G to 2G");
			response = EHS6Connector.INSTANCE.sendATCmd(RAT_2G_CONFIG);
		} else {
			FFSLogger.info("Changing RAT from 2G to 3G");
			response = EHS6Connector.INSTANCE.sendATCmd(RAT_3G_CONFIG);
		}
		if (EHS6Connector.replyOK(response)) {
			FFSLogger.info("RAT change successful");
			sleep(TIME_FOR_REGISTRATION);
		} else {
			FFSLogger.warn("Failed to change RAT");
		}
	}

	public boolean isDataSendingPossible() {
		if (!initialized) {
			return false;
		}
		readParams();

		// Four rounds of measure then switch. Starting on 3G with every reading too weak, the
		// modem goes 3G→2G→3G→2G→3G, waiting waitingTime seconds before the second switch. The
		// first acceptable reading returns true at once.
		if (isRatChangeEnabled != 0) {
			for (int i = 0; i < 4; i++) {
				NetworkInfo networkInfo = getNetworkInfo();
				if (isSignalStrengthAcceptable(networkInfo)) {
					return true;
				}
				if (i == 1) {
					sleep(waitingTime);
				}
				// networkInfo is non-null here because a null reading was already accepted.
				changeRat(networkInfo.currentRat);
			}

			FFSLogger.warn("Signal strength is too low on both RATs.");
			DataLogger.INSTANCE.logGPRSError();
			return false;
		} else 
			sendSmoni();
			// Reached only with switching disabled; the query above serves just to log current
			// conditions.
			return true;
	}
}

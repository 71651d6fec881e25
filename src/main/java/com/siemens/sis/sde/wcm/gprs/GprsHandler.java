/*
 * Registers the terminal with the network and sets up GPRS over one ATCommand channel that every
 * method shares. initialize polls registration once a second, then sets dial-up parameters,
 * defines the PDP context if it is missing or has no address, and attaches it, using sendAndRetry
 * for read-write-read cycles. The other methods send one command and log the reply. After destroy
 * the field is null, so later calls throw NullPointerException.
 */
package com.siemens.sis.sde.wcm.gprs;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandFailedException;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;

import java.io.IOException;

/**
 * Takes care of the TC65terminal GPRS network registration
 */
public class GprsHandler {

	 ATCommand command = new ATCommand(false);

	public GprsHandler() throws IllegalStateException, ATCommandFailedException {
	}

	/**
	 * Initialize command.
	 * 
	 * @throws ATCommandFailedException
	 *             When GPRS initialization is failed.
	 * @throws IllegalArgumentException
	 *             When errors with parameters.
	 * @throws IllegalStateException
	 *             When errors internally.
	 */
	public void initialize(String apn,String apn_user,String apn_password, int networkRegistrationTimeout) throws ATCommandFailedException, IllegalArgumentException, IllegalStateException {
		
		int locallyRegistered = 0;
		int roamingRegistered = 0;
		boolean isRegistered = false;
		String response;

		// The count is polls, not milliseconds: there is one pause a second, so 30 allows about 30
		// tries, and 0 or less throws without polling.
		while (!isRegistered && networkRegistrationTimeout-- > 0) {
			response = command.send(GprsATCommands.NetworkRegistrationStatus);
			Logger.debug("39.initialize: " + response);
			// Either substring anywhere in the reply counts; the index found is only compared with
			// -1.
			locallyRegistered = response.indexOf(",1"); //0,1 (1=local)
			roamingRegistered = response.indexOf(",5");//0,5 (5=roaming)
			if (locallyRegistered > -1) {
				isRegistered = true;
			}
			else if (roamingRegistered > -1) {
				isRegistered = true;
			}
			// The pause runs even after success, so registering still costs one more second.
			ClockUtils.pause(1000);
		}

		if (!isRegistered) {
			throw new ATCommandFailedException("Failed to register to network");
		}

		// Now as we are registered to network:
		sendAndRetry(GprsATCommands.DialupNetworkAccessParameters(apn,apn_user,apn_password),
				GprsATCommands.DialupNetworkAccessParametersStatus,
				"Dialup Network Access", GprsATCommands.GPRS_AT_COMMAND_RETRIES);

		// check the PDP context status
		response = command.send(GprsATCommands.DefinePdpContextStatus);

		// The context is redefined, with a single attempt, when the trimmed reply lacks the APN
		// prefix or shows the all-zero address.
		if (!response.trim().startsWith(GprsATCommands.ValidPdpContextStatusOK(apn))
				|| response.trim().startsWith(GprsATCommands.ValidPdpContextStatusNoIP(apn))
				) {
			
			sendAndRetry(GprsATCommands.DefinePdpContext(apn),
					GprsATCommands.DefinePdpContextStatus,
					"Define PDP Context", 1);
		} 

		 // Attach is sent once directly; only a reply not starting with '+CGATT: 1' after trimming
		 // makes sendAndRetry repeat it.
		 response = command.send(GprsATCommands.AttachPdpContext);

		// check the status of the PDP context
		if (!response.trim().startsWith(GprsATCommands.ValidPdpContextStatus)) {
			sendAndRetry(GprsATCommands.AttachPdpContext,
					GprsATCommands.AttachPdpContextStatus,
					"Attach PDP Context", GprsATCommands.GPRS_AT_COMMAND_RETRIES);
		}

		response = command.send(GprsATCommands.CheckGPRSConnection);
		Logger.debug("39.initialize: " + response);
	}

	/**
	 * Command sender with autoretry if previous command was failed.
	 * 
	 * @param writeCommand
	 *            The write command string.
	 * @param readCommand
	 *            The read command string.
	 * @param commandInfo
	 *            The command description string.
	 * @param retries
	 *            command send retries.
	 * @throws IllegalStateException
	 *             When errors internally.
	 * @throws IllegalArgumentException
	 *             When errors with parameters.
	 */
	private void sendAndRetry(String writeCommand, String readCommand,
			String commandInfo, int retries)
			throws IllegalStateException, IllegalArgumentException,
			ATCommandFailedException {
		String response = "";
		int sendRetries = retries;

		// Each try reads status, then writes. It then either reads status again and stops on a
		// reply containing OK, or queries error info and waits 400 ms. Retries of 0 sends nothing.
		while (sendRetries > 0) {
			Logger.debug("39." + "sendAndRetry: " + commandInfo + " ["
					+ sendRetries + "]");
			response = command.send(readCommand);
			Logger.debug("39." + "sendAndRetry: " + response);
			ClockUtils.pause(200);
			response = command.send(writeCommand);
			Logger.debug("39." + "sendAndRetry: " + response);
			ClockUtils.pause(200);
			if (response.indexOf("OK") > -1) {
				response = command.send(readCommand);
				Logger.debug("39." + "sendAndRetry: " + response);
				// Breaking skips the decrement, so sendRetries is still above zero after a
				// success, even on the last try.
				break;
			} else {
				response = command.send(GprsATCommands.GetErrorInfo);
				Logger.debug("39." + "sendAndRetry: " + response);

				ClockUtils.pause(400);

			}

			sendRetries--;
		}

		// Failure is only logged as a warning and the method returns normally, so initialize goes
		// on to its next step.
		if (sendRetries > 0) {
			Logger.debug("39." + "sendAndRetry: " + commandInfo + " ["
					+ sendRetries + "] - OK.");
		} else {
			Logger.warn("39." + "sendAndRetry: " + commandInfo + " ["
					+ sendRetries + "] - ERROR!");
		}
	}

	
	/**
	 * Activation, like the two methods below, is sent once and its reply is logged without
	 * checking for OK.
	 */
	public void activatePDPContext()
			throws IllegalStateException, IllegalArgumentException,
			ATCommandFailedException {
			String response = command.send(GprsATCommands.ActivatePdpContext);
			Logger.debug("39.initialize: " + response);
	}
	
	public void deactivatePDPContext()
			throws IllegalStateException, IllegalArgumentException,
			ATCommandFailedException {
			String response = command.send(GprsATCommands.PdpContextDeactivate);
			Logger.debug("39.initialize: " + response);
	}
	
	public void printErrors()
			throws IllegalStateException, IllegalArgumentException,
			ATCommandFailedException {
			String response = command.send(GprsATCommands.GetErrorInfo);
			Logger.debug("39.initialize: " + response);
	}
	
	
	
	
	/**
	 * Destroys command.
	 */
	public void destroy() throws IllegalStateException, IOException,
			ATCommandFailedException {
		// The null check makes a second destroy a no-op.
		if (command != null) {
			command.release();
			command = null;
		}
	}
}

/*
 * Handles command 0x03: finds the FileBuffer opened for the package's transfer id, checks the
 * fragment counter, appends the payload and acknowledges with the transfer id and counter. A
 * missing buffer, a bad counter or a thrown exception each yield a negative acknowledgement
 * instead of an error passed up.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Class for File Transfer command
 * 
 */
public class McuComFileTransfer extends McuCommand {

	public McuComFileTransfer() {
		super(0x03);
	}

	/**
	 * Appends the received fragment to the file buffer of its transfer
	 */
	public Response execute(final byte[] dataPackage) {
		int fragmentCounter = 0;
		int lastFragmentCounter = -1;
		int totalFragments = 0;
		byte transferId = 0;
		int length;
		try {
			// For example a length byte of 0x24 gives 36, and after taking off the four overhead
			// bytes 32 payload bytes are copied from offset 8.
			length = dataPackage[MCUConnector.LENGTH_OFFSET] & 0xFF;
			// subtract the overhead (command type + transfer id + fragment
			// counter)
			length = length - 4;
			transferId = dataPackage[5];
			// The counter is big-endian: bytes 0x01 0x02 give 258.
			fragmentCounter = (dataPackage[6] & 0xFF) * 256
					+ (dataPackage[7] & 0xFF);

			FileBuffer fb = FileBuffer.getByTransferId(transferId);

			if (fb == null) {
				Logger.error("wrong transferID - no FileBuffer exists for this transferID");
				return new EHS6ResFileTransfer(transferId,
						fragmentCounter, false);
			}

			totalFragments = fb.getTotalFragments();
			lastFragmentCounter = fb.getLastFragmentCounter();

			// Only the next counter in sequence below the total is accepted, so with 3 total
			// fragments the buffer takes 0, 1, 2 in that order. A rejected fragment leaves the
			// stored counter unchanged, so the sender can send the same number again.
			if (fragmentCounter < 0
					|| fragmentCounter != lastFragmentCounter + 1
					|| fragmentCounter >= totalFragments) {
				Logger.warn("non consecutive fragment counter or larger than total number of fragments or negative");
				return new EHS6ResFileTransfer(transferId,
						fragmentCounter, false);
			}

			fb.append(dataPackage, 8, length);
			// Stored only after the append returns, so a failed write leaves the same counter
			// acceptable next time.
			fb.storeCurrentFragmentCounter(fragmentCounter);
			Logger.debug("Transfer id " + transferId + " add fragment "
					+ (fragmentCounter + 1) + " of " + totalFragments);

		} catch (Exception e) {
			// Values parsed before the exception are echoed in the negative reply; they stay 0 if
			// the failure came before they were read.
			DataLogger.INSTANCE.logException(e);
			return new EHS6ResFileTransfer(transferId, fragmentCounter,
					false);
		}

		return new EHS6ResFileTransfer(transferId, fragmentCounter,
				true);

	}
}

package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Fileend is the last frame of the file transfer sequence that is transferred
 * from the WCM to the EHS5. The EHS5 responses with FileTransferEnded to
 * notificate the successful reception of all file segments and the end of the
 * file transfer.
 */
public class McuComFileTransferEnd extends McuCommand {
	public static final byte CMD_ID = 0x04;

	public McuComFileTransferEnd() {
		super(CMD_ID);
	}

	@Override
	public Response execute(byte[] dataPackage) {
		byte transferId = 0;

		try {
			transferId = dataPackage[5];
			Logger.debug(getClass().getName() + " transfer id " + transferId);

			FileBuffer fb = FileBuffer.getByTransferId(transferId);

			if (fb == null) {
				Logger.error("wrong transferID - no FileBuffer exists for this transferID");
				return new EHS6ResFileTransferEnded(transferId, false);
			}

			fb.close();
			if (fb.getLastFragmentCounter() + 1 != fb.getTotalFragments()) {
				return new EHS6ResFileTransferEnded(transferId, false);
			}
		} catch (Exception e) {

			DataLogger.INSTANCE.logException(e);

			return new EHS6ResFileTransferEnded(transferId, false);
		}

		return new EHS6ResFileTransferEnded(transferId, true);
	}

}

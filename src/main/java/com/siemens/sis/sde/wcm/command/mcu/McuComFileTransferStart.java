package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * The Filestart command notifies the WCM about the reception of an incoming
 * file. The frame carries the transfer id, the filename and a two byte count
 * that is handed to the new FileBuffer. An existing buffer for the same
 * filename is closed before the new one is created.
 */
public class McuComFileTransferStart extends McuCommand {

	public McuComFileTransferStart() {
		super(0x02);
	}

	@Override
	public Response execute(byte[] dataPackage) {
		int totalFragments = 0;
		byte transferId = 0;

		try {
			// Determine the transferID
			transferId = dataPackage[5];

			// determine the filename
			String fileName = new String(dataPackage, 6, dataPackage.length -3 - 6);

			// determine the number of fragments
			totalFragments = ((dataPackage[dataPackage.length - 3] & 0xFF) * 256)
					+ (dataPackage[dataPackage.length - 2] & 0xFF);
			Logger.debug(McuComFileTransferStart.class.getName() + " [" + transferId + "] "
					+ fileName);

			FileBuffer fb = FileBuffer.getByFileName(fileName);

			if (fb != null) {
				fb.close();
			}

			new FileBuffer(fileName, transferId, totalFragments);

		} catch (Exception e) {

			DataLogger.INSTANCE.logException(e);

			return new EHS6ResFileTransferStarted(transferId, false);
		}

		return new EHS6ResFileTransferStarted(transferId, true);
	}

}

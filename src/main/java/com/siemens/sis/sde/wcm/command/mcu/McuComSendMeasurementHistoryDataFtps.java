/*
 * Reuses the FTP upload with command id 27 and the secure flag set, so FtpClient runs FTPS; only
 * the name and response type differ.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class McuComSendMeasurementHistoryDataFtps extends McuComSendMeasurementHistoryDataFtp
{
    public McuComSendMeasurementHistoryDataFtps()
    {
        super(27, true);
    }

    public String getName()
    {
        return "41h";
    }

    public Response createResponse(boolean result, byte transferId)
    {
        return new EHS6ResMeasurementHistoryDataSentFtps(result, transferId);
    }
}

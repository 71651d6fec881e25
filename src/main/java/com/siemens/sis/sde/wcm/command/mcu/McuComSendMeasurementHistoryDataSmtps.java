/*
 * Reuses the measurement e-mail upload with command id 24 and the secure flag set for both mails;
 * only the name and response type differ.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.command.Response;

public class McuComSendMeasurementHistoryDataSmtps extends McuComSendMeasurementHistoryDataEMail
{
    public McuComSendMeasurementHistoryDataSmtps()
    {
        super(24, true);
    }

    public String getName()
    {
        return "43h";
    }

    public Response createResponse(boolean result, byte transferId)
    {
        return new EHS6ResMeasurementHistoryDataSentSmtps(result, transferId);
    }
}

/*
 * Handles the MCU's reply to a clear-alarms request, where byte 6 equal to 1 means success and any
 * other value means error. It sends an alarm SMS reading "RESET_ALARMS: OK" or "RESET_ALARMS:
 * ERROR" through the message handler. It then wakes one thread waiting on the shared SMS session
 * mutex and answers the MCU with the send result and the transfer id from byte 5.
 */
package com.siemens.sis.sde.wcm.command.ehs6;

import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.mcu.EHS6ResAlarmsClearedSentSMS;
import com.siemens.sis.sde.wcm.message.AlarmSMSMessage;
import com.siemens.sis.sde.wcm.message.MessageHandler;
import com.siemens.sis.sde.wcm.message.SMSMessage;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class McuResAlarmsCleared extends McuCommand
{

    public McuResAlarmsCleared()
    {
        super(0xD0);
    }

    @Override
    public Response execute(byte[] dataPackage)
    {
        byte transferId = dataPackage[5];
        String answer;

        answer = "RESET_ALARMS: ";
        if (dataPackage[6] == 1)
        {
            Logger.debug("All alarms were cleared");
            answer += "OK";
        }
        else
        {
            Logger.error("Clear alarms did not work!");
            answer += "ERROR";
        }

        SMSMessage msg = new AlarmSMSMessage(answer);
        boolean result = MessageHandler.INSTANCE.send(msg);

        // notify must be called while holding the mutex's monitor, otherwise Java throws
        // IllegalMonitorStateException and the waiting session is not woken.
        synchronized (TextCommand.mutexSMSCommandSession)
        {
            TextCommand.mutexSMSCommandSession.notify();
        }

        return new EHS6ResAlarmsClearedSentSMS(result, transferId);
    }

}

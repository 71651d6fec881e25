package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComGetCurrentMeasurementDataSms;

import java.util.Vector;

/**
 * Abfrage der Batteriekapazität
 */
public class GetBatteryCapacityCommand
    extends TextCommand {
  public GetBatteryCapacityCommand() {
    super("GET_BAT_CAP");
  }

  public void execute(String msisdn, Vector parameters) {

    // check if sender is authorized
    if (!isAuthorizedMsisdn(msisdn)) return;

    senderMSISDN = msisdn;
    lastCommandName = this.commandName;
    synchronized (mutexSMSCommandSession) {
      // sent while the monitor is held, so the answer's notify cannot come before the wait
      new EHS6ComGetCurrentMeasurementDataSms(1025).send();
      try {
        mutexSMSCommandSession.wait();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }

    }
  }
}

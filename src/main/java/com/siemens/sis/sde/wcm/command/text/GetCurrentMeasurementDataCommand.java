package com.siemens.sis.sde.wcm.command.text;

import com.siemens.sis.sde.wcm.command.TextCommand;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComGetCurrentMeasurementDataSms;

import java.util.Vector;

/**
 * Abfrage der Messdaten
 */
public class GetCurrentMeasurementDataCommand
    extends TextCommand {

  public GetCurrentMeasurementDataCommand() {
    super("GET_MEASUREMENT_DATA");
  }

  public void execute(String msisdn, Vector parameters) {

    // check if sender is authorized
    if (!isAuthorizedMsisdn(msisdn)) return;

    senderMSISDN = msisdn;
    lastCommandName = this.commandName;
    synchronized (mutexSMSCommandSession) {
      // sent while the monitor is held, so the answer's notify cannot come before the wait
      new EHS6ComGetCurrentMeasurementDataSms(8191).send();
      try {
        mutexSMSCommandSession.wait();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}

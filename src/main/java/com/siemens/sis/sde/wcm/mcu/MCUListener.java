package com.siemens.sis.sde.wcm.mcu;

public interface MCUListener {

  /** 
   * Method to pass a received command to the listener.
   * 
   * @param command Package coming from the MCU.
   */
  abstract public void receivedPackage(byte[] command);
}

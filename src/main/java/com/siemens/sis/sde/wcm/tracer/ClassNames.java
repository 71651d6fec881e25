/*
 * Gives each traced component its own byte code as a constant of an interface, so every field is
 * implicitly public, static and final and can be read through the interface name. FileUtils starts
 * its log messages with "14.", which is the value of FILE_UTILS.
 */
package com.siemens.sis.sde.wcm.tracer;

/**
 * All class names
 *
 */
public interface ClassNames{
    /**
     * Codes must stay distinct and fit a byte (-128 to 127). Values from 1 to 46 are taken except
     * 17, which no constant uses.
     */
    final byte AUDIO                            = 1;
    /**
     * The list is not in value order: AY is 8, while the AY_ entries around it hold 2 to 7 and 9
     * to 11. Check the whole list for a clash before adding a code.
     */
    final byte AY                               = 8;
    final byte AY_APPLICATION                   = 2;
    final byte AY_APPLICATION_LAUNCHER          = 3;
    final byte AY_MANAGER                       = 9;
    final byte AY_SERVER_CONNECTOR              = 4;
    final byte AY_SERVER_MANAGER                = 5;
    final byte AY_SERVER_NOTIFIER               = 6;
    final byte AY_SERVER_SYNC                   = 7;
    final byte AY_SETTINGS                      = 10;
    final byte AY_VERSION                       = 11;
    final byte CALL_MANAGER                     = 12;
    final byte EMERGENCY_CALL                   = 13;
    final byte FILE_UTILS                       = 14;
    final byte FIRMWARE                         = 15;
    final byte GPIO                             = 16;
    final byte LUMBERG_CONNECTOR                = 18;
    final byte MAIN_MANAGER                     = 19;
    final byte MCU_CONNECTOR                    = 20;
    final byte MCU_NOTIFIER                     = 21;
    final byte MLR                              = 22;
    final byte NETWORK_SERVICE                  = 23;
    final byte SENSOR_CONFIGURATION             = 24;
    final byte SENSOR_MANAGER                   = 25;
    final byte SETTINGS                         = 26;
    final byte SIM                              = 27;
    final byte SMS                              = 28;
    final byte SMS_MANAGER                      = 29;
    final byte STRING_BUFFER_POOL               = 30;
    final byte EHS6_CONFIGURATION               = 31;
    final byte EHS6_CONNECTOR                   = 32;
    final byte EHS6_HARDWARE                    = 33;
    final byte AYSNAPON_MANAGER                 = 34;
    final byte LOGGER                           = 35;
    final byte DISPATCHER                       = 36;
    final byte NTP_CLIENT                       = 37;
    final byte COMMAND_INTERPRETER              = 38;
    final byte GPRS_HANDLER                     = 39;
    final byte FTP                              = 40;
    final byte FTPS                             = 41;
    final byte EMAIL                            = 42;
    final byte SMTPS                            = 43;
    final byte CLOCK                            = 44;
    final byte DATA_TYPES                       = 45;
    final byte CONVERTER                        = 46;

    /**
     * UTIL sits apart at 99, so 47 to 98 are still unassigned.
     */
    final byte UTIL                             = 99;
}

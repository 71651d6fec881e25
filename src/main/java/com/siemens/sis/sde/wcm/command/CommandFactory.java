/*
 * Maps incoming requests to handler objects: binary MCU packets by their command-id byte, SMS text
 * commands by name. Both tables are built once when the class loads and are searched in order, so
 * when two entries share an id or name, the earlier one wins. Every lookup returns the same
 * handler instance, so any state a handler keeps is shared by all callers and threads. A miss logs
 * an error and returns null, which callers must check for.
 */
package com.siemens.sis.sde.wcm.command;

import com.siemens.sis.sde.wcm.command.ehs6.McuResAlarmsCleared;
import com.siemens.sis.sde.wcm.command.ehs6.McuResEHS6StatusReceived;
import com.siemens.sis.sde.wcm.command.ehs6.McuResNewParamEnded;
import com.siemens.sis.sde.wcm.command.ehs6.McuResNewParamProcessed;
import com.siemens.sis.sde.wcm.command.ehs6.McuResNewParamStarted;
import com.siemens.sis.sde.wcm.command.ehs6.McuResSendCurrentMeasurementDataSMS;
import com.siemens.sis.sde.wcm.command.mcu.McuComEHS6LogOffNetwork;
import com.siemens.sis.sde.wcm.command.mcu.McuComEHS6LogOnNetwork;
import com.siemens.sis.sde.wcm.command.mcu.McuComEHS6PowerOff;
import com.siemens.sis.sde.wcm.command.mcu.McuComEHS6Reset;
import com.siemens.sis.sde.wcm.command.mcu.McuComEHS6SetCurrentTime;
import com.siemens.sis.sde.wcm.command.mcu.McuComFileTransfer;
import com.siemens.sis.sde.wcm.command.mcu.McuComFileTransferEnd;
import com.siemens.sis.sde.wcm.command.mcu.McuComFileTransferStart;
import com.siemens.sis.sde.wcm.command.mcu.McuComGetStatus;
import com.siemens.sis.sde.wcm.command.mcu.McuComRequestNtpSync;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendAlarmsSMS;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendConfiguration;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendConfigurationFtp;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendConfigurationFtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendConfigurationSmtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendEMail;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendMeasurementHistoryDataEMail;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendMeasurementHistoryDataFtp;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendMeasurementHistoryDataFtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendMeasurementHistoryDataSMS;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendMeasurementHistoryDataSmtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendQualificationCertificateFtp;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendQualificationCertificateFtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendQualificationCertificateSmtp;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendQualificationCertificateSmtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSendSmtps;
import com.siemens.sis.sde.wcm.command.mcu.McuComSetStringIdentifier;
import com.siemens.sis.sde.wcm.command.test.DebugCommand;
import com.siemens.sis.sde.wcm.command.text.ConfigurationCommand;
import com.siemens.sis.sde.wcm.command.text.EHS6ChangePinCommand;
import com.siemens.sis.sde.wcm.command.text.EHS6ConfigurationCommand;
import com.siemens.sis.sde.wcm.command.text.EHS6ResetMsisdnCommand;
import com.siemens.sis.sde.wcm.command.text.EHS6TestEmailCommand;
import com.siemens.sis.sde.wcm.command.text.GetBatteryCapacityCommand;
import com.siemens.sis.sde.wcm.command.text.GetCurrentMeasurementDataCommand;
import com.siemens.sis.sde.wcm.command.text.GetQualificationCertificate;
import com.siemens.sis.sde.wcm.command.text.MCUConfigurationCommand;
import com.siemens.sis.sde.wcm.command.text.RequestConfigurationCommand;
import com.siemens.sis.sde.wcm.command.text.ResetAlarmCommand;
import com.siemens.sis.sde.wcm.mcu.HexConverter;
import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class CommandFactory
{
    public static final CommandFactory INSTANCE = new CommandFactory();
    
    /**
     * Each entry's commandId, already cast to a byte in McuCommand, is compared with the packet's
     * id byte. List order only matters when two entries have the same id.
     */
    private static final McuCommand[] mcuCommandList = {
    	new DebugCommand(), 
    	new McuComFileTransferStart(), 
    	new McuComFileTransfer(), 
    	new McuComFileTransferEnd(), 
		new McuComGetStatus(), 
		new McuComEHS6PowerOff(),
    	new McuComEHS6Reset(), 
    	new McuComEHS6LogOnNetwork(), 
    	new McuComEHS6LogOffNetwork(), 
    	new McuComEHS6SetCurrentTime(), 
    	new McuComRequestNtpSync(),
        new McuComSetStringIdentifier(), 
        new McuResSendCurrentMeasurementDataSMS(), 
        new McuComSendAlarmsSMS(),
        new McuComSendMeasurementHistoryDataEMail(), 
        new McuComSendMeasurementHistoryDataSmtps(),
        new McuComSendMeasurementHistoryDataSMS(), 
        new McuComSendMeasurementHistoryDataFtp(), 
        new McuComSendMeasurementHistoryDataFtps(), 
        new McuResEHS6StatusReceived(), 	
        new McuResNewParamStarted(), 
        new McuResNewParamProcessed(), 
        new McuResNewParamEnded(), 
        new McuComSendEMail(), 
        new McuComSendSmtps(), 
        new McuComSendConfiguration(),
        new McuComSendConfigurationFtp(),
        new McuComSendConfigurationFtps(),
        new McuComSendConfigurationSmtps(),
    	new McuComSendQualificationCertificateSmtp(),
    	new McuComSendQualificationCertificateSmtps(),
    	new McuComSendQualificationCertificateFtp(),
    	new McuComSendQualificationCertificateFtps(),
    	new McuResAlarmsCleared()
    };
    
    /**
     * Names are matched case-insensitively against each handler's commandName, exactly as passed
     * in, with no trimming.
     */
    private static final TextCommand[] textCommandList = {
        new ResetAlarmCommand(), 
        new GetCurrentMeasurementDataCommand(), 
        new GetBatteryCapacityCommand(), 
        new RequestConfigurationCommand(),
        new EHS6ChangePinCommand(),
        new EHS6ResetMsisdnCommand(),
        new ConfigurationCommand(),
        new GetQualificationCertificate(),
        new EHS6TestEmailCommand(),
        new EHS6ConfigurationCommand(),
        new MCUConfigurationCommand()
    };
    
    private CommandFactory()
    {
    }
    
    public McuCommand getMcuCommand(byte[] incomingData)
    {
    	int i = 0;
    	for (i=0;i < mcuCommandList.length;i++)
    	{
			// Both sides are signed bytes, so ids above 0x7F still match, because both values went
			// through the same byte cast.
			if (mcuCommandList[i].commandId == incomingData[MCUConnector.CMD_ID_OFFSET])
			{
			    return mcuCommandList[i];
			}
    	}
    	if ( i >= mcuCommandList.length)
    		Logger.error(new StringBuffer("command ").append(HexConverter.byteToHexString(incomingData[MCUConnector.CMD_ID_OFFSET])).append(" not found").toString());
    	
    	return null;
    }
    
    public TextCommand getTextCommand(String command)
    {
		for (int i = 0; i < textCommandList.length; i++)
	    {
	        // A null command never matches, because equalsIgnoreCase returns false for null, so it
	        // falls through to the error log.
	        if (textCommandList[i].commandName.equalsIgnoreCase(command))
	        {
	            return textCommandList[i];
	        }
	    }
		Logger.error(new StringBuffer("command \"").append(command).append("\" not found").toString());
		return null;
    }
}

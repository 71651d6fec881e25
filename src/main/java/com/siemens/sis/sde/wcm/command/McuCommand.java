/*
 * Base for handlers of MCU packets. Each subclass holds a one-byte id that CommandFactory uses for
 * lookup, and turns a packet into a Response in execute.
 */
package com.siemens.sis.sde.wcm.command;

import com.siemens.sis.sde.wcm.mcu.MCUConnector;

public abstract class McuCommand
{
	public byte commandId;
	
	private byte[] sendPacket;

	public McuCommand(int commandId)
	{
		this.commandId = (byte)commandId;
		sendPacket = new byte[MCUConnector.CMD_MAX_LENGTH];
	}
	
	public abstract Response execute(byte[] dataPacket);

	public void send()
	{
		sendPacket[0] = (byte)0xCC;
		sendPacket[1] = (byte)0xCC;
		sendPacket[MCUConnector.LENGTH_OFFSET] = (byte)(sendPacket.length - 5);// The MCU omits the first four bytes (CC CC Len Ver) and last (for XOR)
		sendPacket[MCUConnector.CMD_ID_OFFSET] = commandId;
		MCUConnector.INSTANCE.sendCmd(sendPacket);
	}	
	
	/**
	 * Index of the first zero byte at or after begin, or -1 if there is none.
	 */
	protected int findZero(byte dataPacket[], int begin)
	{
		for (int i = begin; i < dataPacket.length; i++)
		{
			if (dataPacket[i] == 0)
				return i;
		}
		return -1;
	}
}

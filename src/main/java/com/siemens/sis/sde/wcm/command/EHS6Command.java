package com.siemens.sis.sde.wcm.command;

/**
 * A command sent from the EHS6 to the MCU.
 */
public class EHS6Command extends Response
{
	/**
	 * Creates an EHS6 command with no additional payload.
	 * 
	 * @param cmdId The command Id
	 */
	public EHS6Command(int cmdId)
	{
		super((byte) cmdId);
	}

	/**
	 * Creates an EHS6 command with additional payload.
	 * 
	 * @param cmdId The command Id associated with the payload
	 * @param size The number of bytes of payload
	 */
	public EHS6Command(int cmdId, int size)
	{		
		super(size + 4 + 2, (byte) cmdId); // 4 header bytes plus command id and checksum byte
	}

}

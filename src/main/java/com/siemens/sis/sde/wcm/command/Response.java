package com.siemens.sis.sde.wcm.command;

import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * The base class for all responses sent to the MCU.
 */
public class Response
{
	protected byte[] packageData;

	/**
	 * 
	 * @param size The size of the message, including all headers and checksum byte. Minimum value is 6 
	 * @param cmdId The commandId of the response
	 */
	public Response(int size, byte cmdId)
	{
		if(size < 6)
		{
			Logger.error(getClass().getName() + " size too small");			
		}		
		packageData = new byte[size];
		packageData[0] = (byte) 0xCC;
		packageData[1] = (byte) 0xCC;
		packageData[MCUConnector.LENGTH_OFFSET] = (byte) (packageData.length - 5); // The MCU omits the first four bytes (CC CC Len Ver) and last (for XOR)
		packageData[MCUConnector.CMD_ID_OFFSET] = cmdId;
	}
	
	/**
	 * Convenience constructor that fills in a 7 byte response message:
	 * header, command ID and result boolean. Other than setting in the result boolean,
	 * no other content is added. 
	 * 
	 * @param cmdId 	Command ID of the response
	 * @param result	Result of the response
	 */
	public Response(byte cmdId, boolean result)
	{
		packageData = new byte[7];
		packageData[0] = (byte) 0xCC;
		packageData[1] = (byte) 0xCC;
		packageData[MCUConnector.LENGTH_OFFSET] = (byte) (packageData.length - 5); // The MCU omits the first four bytes (CC CC Len Ver) and last (for XOR)
		packageData[MCUConnector.CMD_ID_OFFSET] = cmdId;
		packageData[5] = (byte) (result ? 0x01 : 0x00);
	}
	
	/**
	 * Convenience constructor that fills in an 8 byte response message:
	 * header, command ID, transfer ID and result boolean. No other content is added. 
	 * 
	 * @param cmdId       Command ID of the response
	 * @param transferId  Transfer ID of the response
	 * @param result      Result of the response
	 */
	public Response(byte cmdId, byte transferId, boolean result)
	{
		packageData = new byte[8];
		packageData[0] = (byte) 0xCC;
		packageData[1] = (byte) 0xCC;
		packageData[MCUConnector.LENGTH_OFFSET] = (byte) (packageData.length - 5); // The MCU omits the first four bytes (CC CC Len Ver) and last (for XOR)
		packageData[MCUConnector.CMD_ID_OFFSET] = cmdId;
		packageData[5] = transferId;
		packageData[6] = (byte) (result ? 0x01 : 0x00);
	}
	
	
	/**
	 * Convenience constructor that fills in the general header information.
	 */
	public Response(byte cmdId)
	{
		packageData = new byte[6];
		packageData[0] = (byte) 0xCC;
		packageData[1] = (byte) 0xCC;
		packageData[MCUConnector.LENGTH_OFFSET] = (byte) (packageData.length - 5); // The MCU omits the first four bytes (CC CC Len Ver) and last (for XOR)
		packageData[MCUConnector.CMD_ID_OFFSET] = cmdId;	
	}
	
	public void send()
	{
		MCUConnector.INSTANCE.sendCmd(packageData);
		packageData = null;
	}
}

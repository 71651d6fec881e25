package com.siemens.sis.sde.wcm.util.converter.datatype;

public class Mask implements DataConversionInterface
{
	public static final int SIZE = 0x02;
	
	private static final String[] elements = {"TS", "FL", "FU", "ND", "T1", "T2", "T3", "VU", "A1", "A2", "BT", "AL", "TT"};
	
	public static final Mask INSTANCE = new Mask();

	public static final int TIMESTAMP 				= 0x1 ;
	public static final int FLOW 					= 0x1 << 1;
	public static final int FLOW_UNIT 				= 0x1 << 2;
	public static final int NUM_OF_DECIMALS 		= 0x1 << 3;
	public static final int TOTALIZER_1 			= 0x1 << 4;
	public static final int TOTALIZER_2 			= 0x1 << 5; 
	public static final int TOTALIZER_3 			= 0x1 << 6;
	public static final int VOLUME_UNIT 			= 0x1 << 7;
	public static final int ANALOG_1				= 0x1 << 8;
	public static final int ANALOG_2 				= 0x1 << 9;
	public static final int REMAINING_BAT 			= 0x1 << 10;
	public static final int ALARMS 					= 0x1 << 11;
	public static final int TRANSMITTER_TEMPERATURE = 0x1 << 12;
	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	/**
	 * Private constructor since it's a singleton. 
	 * 
	 */
	private Mask()
	{
		super();
	}
	
	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	
	
	/**
	 * Each bit position in the bitmask triggers a value in the configuration file of the Station.
	 * </BR>
	 * Bit <b>ts</b> : The station time stamp is included.<br>
	 * Bit <b>fl</b> : The flow rate is included.<br>
	 * Bit <b>fu</b> : The flow rate unit is included.<br>
	 * Bit <b>nd</b> : The number of decimals is included.<br>
	 * Bit <b>t1</b> : The totalizer 1 is included.<br>
	 * Bit <b>t2</b> : The totalizer 2 is included.<br>
	 * Bit <b>t3</b> : The totalizer 3 is included.<br>
	 * Bit <b>vu</b> : The totalizer unit is included.<br>
	 * Bit <b>a1</b> : The analog 1 value is included.<br>
	 * Bit <b>a2</b> : The analog 2 value is included.<br>
	 * Bit <b>bt</b> : The remaining battery life in days is included.<br>
	 * Bit <b>al</b> : The alarm values are included.<br>
	 * Bit <b>tt</b> : The transmitter temperature is included.
	 * 
	 * @return String of the configuration record.
	 */
	public String data2Text( final byte[] array, final int offset )
	{
		int arrayValue = (( array[ offset ] & 0xFF ) * 256) + ( array[ offset+1 ] & 0xFF );

		String returnString = "";
		
		for ( int i = 0; i < elements.length; i++ )
		{
			if (( arrayValue & ( 0x1 << i )) != 0 )
			{
				returnString += elements[ i ] + " ";
			}
		}

		return returnString;
	}
	
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		int value = 0;
		
		for ( int i = 0; i < elements.length; i++ )
		{
			if ( textValue.indexOf( elements[ i ] ) != -1 )
			{
				value |= (1<<i);
			}
		}
		
		data[ offset ] = (byte)(( value & 0xFF00 ) >> 8 );
		data[ offset + 1 ] = (byte)( value & 0xFF );		
	}
	
	public int getSize()
	{
		return SIZE;
	}	
}

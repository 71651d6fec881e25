package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class Alarms represents the binary conversion of FT21XX alarms and the representation
 * of these conversations as text. 
 */
public class Alarms implements DataConversionInterface
{
	/**
	 *  SIZE returns the size in byte.
	 */
	public static final int SIZE = 4;
	
	/**
	 *  Pointer to itself because of the singleton pattern.
	 */
	public static final Alarms INSTANCE = new Alarms();
	
	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	/**
	 * Private constructor since it's a singleton.
	 * 
	 */
	private Alarms()
	{
		super();
	}
	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	/**
	 *  Interface method to convert a byte array into text.
	 * @param array Array of data in byte format
	 * @param offset offset of byte array
	 * @return String of binary data in String representation.
	 */
	public String data2Text( final byte[] array, final int offset )
	{
		int arrayValue = ((( array[ offset ] & 0xFF) << 24 )
						+ (( array[ offset + 1 ] & 0xFF ) << 16 )
						+ (( array[ offset + 2 ] & 0xFF ) << 8)
						+ (array[ offset + 3 ] & 0xFF ));
		
		String returnString = "";
		
		for (int i = 0; i< 32; i++)
		{
			if ((arrayValue & 0x01 << i) != 0)
			{
				if (i<9)
					returnString += " 0" + (Integer.toString(i + 1));
				
				else
					returnString += " " + (Integer.toString(i + 1));
			}
		}
		return returnString;
	}

	/**
	 * Interface method to convert String value into a byte array.
	 * 
	 * @param textValue String value of data.
	 * @param data Reference to byte array used for conversion
	 * @param offset offset of byte array
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		data[ offset ] = (byte)0xFF;
		data[ offset + 1 ]= (byte)0xFF;
		data[ offset + 2 ]= (byte)0xFF;
		data[ offset + 3 ]= (byte)0xFF;
	}
	
	/**
	 *  Getter Method for size of data type in byte.
	 * @return 4
	 */
	public int getSize()
	{
		return SIZE;
	}
}

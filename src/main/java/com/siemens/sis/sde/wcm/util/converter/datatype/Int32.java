package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class Int32 represents the binary conversation of MID32xx 32 bit Integer datatype and the representation
 * of these conversations as text. 
 */
public class Int32 implements DataConversionInterface
{
	/**
	 *  Shared instance.
	 */
	public static final DataConversionInterface INSTANCE = new Int32();	

	/**
	 *  SIZE returns the size in byte.
	 */
	public static final int SIZE = 4;
	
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
		int value = 0;
		value += (array[ offset + 0 ] & 0xFF) << 24;
		value += (array[ offset + 1 ] & 0xFF) << 16;
		value += (array[ offset + 2 ] & 0xFF) << 8;
		value += (array[ offset + 3 ] & 0xFF);
		return new StringBuffer().append( value ).toString();
	}
	
	
	/**
	 * Interface method to convert String value into a byte array.
	 * @param textValue String value of data.
	 * @param data Reference to byte array used for conversion
	 * @param offset offset of byte array
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		int value = Integer.parseInt( textValue );
		data[ offset + 0 ] = (byte)((value & 0xFF000000) >> 24 );
		data[ offset + 1 ]= (byte)(( value & 0x00FF0000) >> 16);
		data[ offset + 2 ]= (byte)(( value & 0x0000FF00) >> 8);
		data[ offset + 3 ]= (byte)(value & 0x000000FF);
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

package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class AsciiString represents the binary conversation of FT21XX AsciiString type and the representation
 * of these conversations as text. 
 */
public class AsciiString implements DataConversionInterface
{
	/**
	 * Pointer to itself because of singleton pattern.
	 */
	public static final AsciiString INSTANCE = new AsciiString();
	
	/**
	 * Length of AsciiString
	 */
	private int length;
	
	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	/**
	 * Private constructor of AsciiString class because of singleton pattern. 
	 * An instance of it can only be called from within the class itself.
	 */
	private AsciiString()
	{
	}

	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	/**
	 * Set the size(length) of the AsciiString data.
	 * @param length The length (size)of the AsciiString data in byte.
	 * @return An instance of the AsciiString data type class with a redefined size.
	 */
	public AsciiString setSize( final int length )
	{
		this.length = length;
		return this;
	}
	
	/**
	 * Interface method to convert a byte array into text.
	 * @param array Array of data in byte format
	 * @param offset offset of byte array
	 * @return String of binary data in String representation.
	 */
	public String data2Text( final byte[] array, final int offset )
	{
		String str = new String( array, offset, length );
		final int pos = str.indexOf( 0 );
		if ( pos >= 0 )
		{
			str = str.substring( 0, pos );
		}
		return str;
	}
	
	/**
	 * Interface method to convert String value into a byte array.
	 * @param textValue String value of data.
	 * @param data Reference to byte array used for conversion
	 * @param offset offset of byte array
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		// Can never be set (read only)
	}
	
	/**
	 *  Getter Method for size of data type in byte.
	 * @return length
	 */
	public int getSize()
	{
		return length;
	}
}

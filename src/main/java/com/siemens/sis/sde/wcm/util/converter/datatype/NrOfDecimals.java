package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Data type class NrOfDecimals represents the binary conversation of FT21XX 
 * NrOfDecimals (microMAG 1700, IDRIS 400, ...) datatype and the
 * representation of these conversations as text. It handles the 
 * DataConversionInterface methods and has getter to read the number of decimals for the other
 * classes.
 */
public class NrOfDecimals implements DataConversionInterface
{
	/**
	 *  Pointer to itself because of the singleton pattern.
	 */
	public static final NrOfDecimals INSTANCE = new NrOfDecimals();
	
	/**
	 *  SIZE returns the size in byte.
	 */
	public static final int SIZE = 1;

	/**	 number of decimal values of the float types*/
	public static byte nrOfDecimals = 4;
	
	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	/**
	 * Private constructor since it's a singleton. 
	 * 
	 */
	private NrOfDecimals()
	{
		super();
	}	
	

	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	/**
	 * Interface method to read the number of decimals from a byte array.
	 * Negative values are ignored.
	 * @param array Array of data in byte format
	 * @param offset offset of byte array
	 * @return empty String
	 */
	public String data2Text( final byte[] array, final int offset )
	{
		final byte tmpNr = array[ offset ]; 
		
		if ( tmpNr < 0 )
		{
			Logger.warn( "Number of decimals not in valid range, value is ignored!" );
		}
		else
		{
			nrOfDecimals = tmpNr;
		}
		return "";
	}
	
	/**
	 * Interface method to convert String value into a byte array with a defined predefined 
	 * number of decimals. If the number of decimals has an invalid value it's set to the default
	 * value of 4 decimal places.
	 * @param data Reference to byte array used for conversion.
	 * @param offset offset of byte array
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		final int point = textValue.indexOf(".");
		int pos = ( point < 0 ) ? 0 : textValue.length() - point - 1;
		
		if (( pos < 0 ) || ( pos >= 4 ))
		{
			data[ offset ] = (byte)4;
		}
		else
		{
			data[ offset ] = (byte)( pos & 0xFF );
		}
	}
	
	/**
	 *  Getter Method for size of data type in byte.
	 * @return SIZE
	 */
	public int getSize()
	{
		return SIZE;
	}
	
	/**
	 * Getter method for number of decimals.
	 * @return number of decimals.	
	 */
	public byte getValue()
	{
		return nrOfDecimals;
	}
}

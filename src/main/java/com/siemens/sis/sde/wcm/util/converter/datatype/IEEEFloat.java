package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class IEEEFloat represents the binary conversion of FT21XX IEEEFloat(Float) datatype and the
 * representation of these conversions as text. 
 */
public class IEEEFloat implements DataConversionInterface
{
	/**
	 *  SIZE returns the size in byte.
	 */
	public static final int SIZE = 4 ;
	
	/**
	 *  Shared instance.
	 */
	public static final IEEEFloat INSTANCE = new IEEEFloat();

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
		final int value = (( array[ offset + 0 ] & 0xFF) << 24 ) 
						+ (( array[ offset + 1 ] & 0xFF ) << 16 )
						+ (( array[ offset + 2 ] & 0xFF ) << 8)
						+ (array[ offset + 3 ] & 0xFF ); 			
		
		final float floatValue = Float.intBitsToFloat(value);
		String returnString = "";
		byte ucSign = (byte)((floatValue < 0) ? 1: 0);
		float fVal = floatValue;
		float fRound = (float) 0.5 - ucSign;
		byte ucPoint = 4;
		float fTmp;
		
		// Use as many decimal places (up to 3) as fit into the available digits
		for(;;) 
		{
			fTmp = fVal * PowArray[ --ucPoint ] + fRound;
			if ((Math.abs(fTmp) < PowArray[8 - ucSign]) || (ucPoint == 0))
				break;
		}
		if(Math.abs(fTmp) >= PowArray[8 - ucSign])
		{
			returnString = new StringBuffer().append( (ucSign != 0? -1:1) * (PowArray[8] - 1)).
				append(".").toString();
		}
		else
		{
			returnString = new StringBuffer().append( (float) (int) fTmp / PowArray[ ucPoint ] ).
				toString();	
		}
		return returnString;
	}

	/**
	 * Interface method to convert String value into a byte array.
	 * @param textValue String value of data.
	 * @param data Reference to byte array used for conversion
	 * @param offset offset of byte array
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		float value = Float.parseFloat( textValue );
		int intBits = Float.floatToIntBits( value );
		data[ offset ] = (byte)((intBits & 0xFF000000) >> 24 );
		data[ offset + 1 ]= (byte)((intBits & 0x00FF0000) >> 16);
		data[ offset + 2 ]= (byte)((intBits & 0x0000FF00) >> 8);
		data[ offset + 3 ]= (byte)(intBits & 0x000000FF);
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

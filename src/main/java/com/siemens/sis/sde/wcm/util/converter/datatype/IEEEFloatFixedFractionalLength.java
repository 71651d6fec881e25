package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class IEEEFloatFixedFractionalLength represents the binary conversion of FT21XX 
 * (microMAG 1700, IDRIS 400, ...) IEEEFloat(Float) datatype and the
 * representation of these conversions as text with a padded fractional part.
 */
public class IEEEFloatFixedFractionalLength extends IEEEFloat
{
	private static final int LAST_INDEX_FROM_END = 1;
	private static final int FOURTH_INDEX_FROM_END = 4;
	public static final IEEEFloatFixedFractionalLength INSTANCE = new IEEEFloatFixedFractionalLength();
	
	/**
	 *  Interface method to convert a byte array into text. If the result has fewer than
	 * three digits after the decimal point, '0' characters are appended until it has three.
	 * @param array Array of data in byte format
	 * @param offset offset of byte array
	 * @return String of binary data in String representation.
	 */
	public String data2Text( final byte[] array, final int offset ) 
	{
		String result = super.data2Text( array, offset );
		
		if (( result.indexOf(".") > 0) && ( result.indexOf(".") < ( result.length() - LAST_INDEX_FROM_END )))
		{
			while ( result.indexOf(".") > result.length() - FOURTH_INDEX_FROM_END)
			{
				result = new StringBuffer( result ).append("0").toString();
			}
		}
		return result;
	}
}

package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type interface class DataConversionInterface that all the data type classes like Short, Int
 * IEEEFloat(Float) have to implement.
 */
public interface DataConversionInterface
{
	public static final long[] PowArray = {1, 10, 100, 1000, 10000, 100000, 1000000,
		10000000, 100000000, 1000000000};
	
	/**
	 *  Interface method to convert a byte array into text.
	 * @param array Array of data in byte format
	 * @param offset offset of byte array
	 * @return String of binary data in String representation.
	 */
	public String data2Text( byte[] array, int offset );
	
	/**
	 * Interface method to convert String value into a byte array.
	 * @param textValue String value of data.
	 * @param data Reference to byte array used for conversion.
	 * @param offset offset of byte array
	 */
	public void text2Data( String textValue, byte[] data, int offset );

	/**
	 *  Getter Method for size of data type in byte.
	 * @return Size of data type in byte.
	 */
	public int getSize();
}

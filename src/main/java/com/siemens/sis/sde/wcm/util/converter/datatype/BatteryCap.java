package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * Data type class BatteryCap represents the binary conversation of MAG 6000 BatteryCap data and the
 * representation of these conversations as text. 
 */
public class BatteryCap implements DataConversionInterface
{
	public static final BatteryCap INSTANCE = new BatteryCap();
	public static final int SIZE = 1;

	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	private BatteryCap()
	{
		super();
	}

	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	public String data2Text( final byte[] data, final int offset )
	{
		return new StringBuffer().append( data[ offset ]&0xFF ).append( "%" ).toString();
	}

	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		int value = Integer.parseInt( textValue );
		data[ offset ] = (byte) ( value & 0xFF );
	}
	
	public int getSize()
	{
		return SIZE;
	}
}

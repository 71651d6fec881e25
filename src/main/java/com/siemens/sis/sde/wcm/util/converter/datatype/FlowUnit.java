package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * Data type class FlowUnit represents the binary conversation of FT21XX Flow Unit datatype and the representation
 * of these conversations as text. 
 */
public class FlowUnit implements DataConversionInterface
{
	/**
	 * Pointer to itself because of singleton pattern.
	 */
	public static final FlowUnit INSTANCE = new FlowUnit();
	public static final int SIZE = 1;
	private static final String[] flowUnitTable = {"m3/s", "m3/min", "m3/h", "m3/d",
		"GPS", "GPM", "GPH", "GPD", "MGPD", "CFS", "CFM", "CFH",
		"L/s", "L/min", "L/h", "ML/d", "BBL42/s", "BBL42/min", "BBL42/h", "BBL42/d"};
	
	/* ************************************************************************ 
	 * private constructor
	 * ************************************************************************ */
	/**
	 * Private constructor of FlowUnit class because of singleton pattern. 
	 * An instance of it can only be called from within the class itself.
	 */
	private FlowUnit()
	{
	}
	
	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	/**
	 * Converts the flow unit index byte into its unit text.
	 */
	public String data2Text( final byte[] array, final int offset )
	{
		final int idx = array[ offset ] & 0xFF;
		
		if ( idx < flowUnitTable.length ) 
		{
			return flowUnitTable[ array[ offset ] ];
		}
		else 
		{
			Logger.error( "Flow Unit index out of range" );
			return flowUnitTable[ 0 ];
		}
	}

	/**
	 * Converts a flow unit text into its index byte.
	 */
	public void text2Data( final String textValue, final byte[] data, final int offset )
	{
		for ( int i = 0; i < flowUnitTable.length; i++ )
		{
			if ( flowUnitTable[ i ].equals( textValue )) 
			{ 
				data[ offset ] = (byte) ( i & 0xFF ); 
				return;  
			}
		}
		
		Logger.error( "Flow Unit \"" + textValue + "\" not found" );
		data[ offset ] = 0x00;
	}
	
	/**
	 *  Getter Method for size of data type in byte.
	 * @return SIZE
	 */
	public int getSize()
	{
		return SIZE;
	}
}

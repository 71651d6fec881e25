/*
 * Formats a six-byte date-time as yyyy-MM-dd HH:mm:ss. The six bytes are unsigned values for year
 * since 2000, month, day, hour, minute and second, in that order. The text is built in a buffer
 * borrowed from a shared pool, and the buffer is returned to the pool afterwards.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.util.StringBufferPool;

/**
 * Data type class QcTimestamp represents the binary conversation of QcTimestamp data and the
 * representation of these conversations as text (yyyy-MM-dd HH:mm:ss). 
 */
public class QcTimestamp extends Timestamp
{
	/**
	 * Typed as the interface, so callers reach only data2Text, text2Data and getSize through it.
	 */
	public static final DataConversionInterface INSTANCE = new QcTimestamp();

	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	public String data2Text( final byte[] array, final int offset )
	{
		// The year is stored as an offset from 2000, so the byte value 24 gives 2024 and the range
		// is 2000 to 2255.
		final int year = array[ offset + 0 ] & 0xFF;
		final int month = array[ offset + 1 ] & 0xFF;
		final int day = array[ offset + 2 ] & 0xFF;
		final int hour = array[ offset + 3 ] & 0xFF; 
		final int min = array[ offset + 4 ] & 0xFF;
		final int sec = array[ offset + 5 ] & 0xFF;

		final StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();

		sb.append( new StringBuffer( String.valueOf( 2000 + year ) ).append( "-" ).toString() );
		// Single-digit fields get a leading zero, so month 3 becomes 03. The values are not
		// range-checked, so a byte of 200 prints as 200.
		sb.append( new StringBuffer( String.valueOf( month < 10 ? "0" : "" ) ).append( month ).append( "-" ).toString() );
		sb.append( new StringBuffer( String.valueOf( day < 10 ? "0" : "" ) ).append( day ).append( " " ).toString() );
		sb.append( new StringBuffer( String.valueOf( hour < 10 ? "0" : "" ) ).append( hour ).append( ":" ).toString() );
		sb.append( new StringBuffer( String.valueOf( min < 10 ? "0" : "" ) ).append( min ).append( ":" ).toString() );
		sb.append( new StringBuffer( String.valueOf( sec < 10 ? "0" : "" ) ).append( sec ).toString() );

		// The text is copied out before the buffer goes back to the pool, because the pool may
		// later hand the same buffer to another caller.
		final String str = sb.toString();		

		StringBufferPool.INSTANCE.returnBuffer(sb);
		
		return str;
	}
}

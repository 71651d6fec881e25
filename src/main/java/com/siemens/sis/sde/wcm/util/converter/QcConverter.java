/*
 * Turns a binary parameter dump into a filled HTML page. open() reads up to 1024 bytes of input
 * and decodes each entry of the parameter table into text keyed by its address. It then loads an
 * HTML template from the classpath and replaces each placeholder with the matching value. The page
 * is held as bytes and handed out by read(byte[]), which keeps its position in htmlPos across
 * calls. open() must succeed before read(byte[]) is called, because the page buffer stays null
 * until convert() fills it.
 */
package com.siemens.sis.sde.wcm.util.converter;

import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.datatype.AsciiString;
import com.siemens.sis.sde.wcm.util.converter.datatype.IEEEFloat;
import com.siemens.sis.sde.wcm.util.converter.datatype.Int32;
import com.siemens.sis.sde.wcm.util.converter.datatype.QcTimestamp;
import com.siemens.sis.sde.wcm.util.converter.datatype.QcType;
import com.siemens.sis.sde.wcm.util.converter.datatype.QcUint8;
import com.siemens.sis.sde.wcm.util.converter.datatype.TotalType;
import com.siemens.sis.sde.wcm.util.converter.datatype.Uint16;
import com.siemens.sis.sde.wcm.util.converter.datatype.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for converting Binary to HTML.
 * The class provides methods for opening the conversion process and reading the converted HTML.
 *
 */
public class QcConverter extends Converter
{
	
	/**
	 * A placeholder is START_TAG, then exactly MODBUS_PARAM_SIZE address digits, then END_TAG; for
	 * example _#4_03002#_ is replaced by the text decoded for address 3002.
	 */
	private static final String START_TAG = "_#4_";
	private static final String END_TAG = "#_";
	private static final String QC_TEMPLATE_FILE_PATH = "/xml/QC_MAG8000.xhtml";
	/**
	 * Buffer size of binary file
	 */
	private static final int BINARY_BUFFER_SIZE = 1024; // bytes
	/**
	 * Read buffer size of the html QC template
	 */
	private static final int HTML_BUFFER_SIZE = 15 * 1024; // bytes
	/**
	 * The width of the address field between the tags, so in the template address 245 has to be
	 * written zero-padded as 00245.
	 */
	private static final int MODBUS_PARAM_SIZE = 5;

	/**
	 * Receives the raw binary input; each QcType in QC_PARMS decodes its value from this buffer.
	 */
	private final byte[] binByteBuffer = new byte[BINARY_BUFFER_SIZE];
	/**
	 * Maps each parameter address, as an Integer, to its decoded text; initParamMap fills it and
	 * getFilledHtmlTemplate reads it.
	 */
	private final Map paramMap = new HashMap();
	
	private byte[] htmlByteBuffer = null;
	/**
	 * Counts the page bytes already handed out by read(byte[]).
	 */
	private int htmlPos = 0;

	/**
	 * Each entry pairs a label, an address that is used as the template key, and a decoder that
	 * turns bytes into text; some entries also carry a list of text choices. All addresses are
	 * distinct and at most five digits long, so each one gets its own map key and fits the
	 * placeholder width.
	 */
	private final QcType[] QC_PARMS =
	{
		new QcType("SW Version",17, AsciiString.INSTANCE.setSize(12)),
		new QcType("Date of fault log reset",49, QcTimestamp.INSTANCE),
		new QcType("Operating hours",80, Uint32.INSTANCE),
		new QcType("Battery operating time",89, Uint32.INSTANCE),
		new QcType("Battery installation date",91, QcTimestamp.INSTANCE),
		new QcType("Customer totalizer 3 reset date",98, QcTimestamp.INSTANCE),
		new QcType("Flowrate unit",210, AsciiString.INSTANCE.setSize(12)),
		new QcType("Totalizer unit",216, AsciiString.INSTANCE.setSize(12)),
		new QcType("Sensor offset",224, IEEEFloat.INSTANCE),
		new QcType("Qn",226, IEEEFloat.INSTANCE),
		new QcType("Calibration factor",228, IEEEFloat.INSTANCE),
		new QcType("Exicitation frequency",238, QcUint8.INSTANCE, 
			new String[]{ "1/15Hz", "1/5Hz", "1.5625Hz", "3.125Hz", "6.25Hz", "1/30Hz", "1/60Hz" }),
		new QcType("Low flow cut off",239, IEEEFloat.INSTANCE),
		new QcType("Insulation test enable",245, QcUint8.INSTANCE, new String[]{ "No", "Yes" }),
		new QcType("Insulation test interval (days)",246, Uint16.INSTANCE),
		new QcType("System serial number",248, AsciiString.INSTANCE.setSize(12)),
		new QcType("Coil current fault hours",280, Uint16.INSTANCE),
		new QcType("Coil current fault counter",281, QcUint8.INSTANCE),
		new QcType("Coil current fault appears",282, QcTimestamp.INSTANCE),
		new QcType("Coil current fault disappears",285, QcTimestamp.INSTANCE),		
		new QcType("Amplifier fault hours",288, Uint16.INSTANCE),
		new QcType("Amplifier fault counter",289, QcUint8.INSTANCE),
		new QcType("Amplifier fault appears",290, QcTimestamp.INSTANCE),
		new QcType("Amplifier fault disappears",293, QcTimestamp.INSTANCE),
		new QcType("Checksum fault counter",297, QcUint8.INSTANCE),
		new QcType("Alarm configuration list",360, Uint16.INSTANCE),
		new QcType("Number of power up",366, Uint16.INSTANCE),
		new QcType("Battery alarm limit",369, QcUint8.INSTANCE),
		new QcType("Output A enable",373, QcUint8.INSTANCE, new String[]{ "No", "Yes" }),
		new QcType("Pulse A direction",374, QcUint8.INSTANCE, 
			new String[]{ "Forward", "Reverse", "Forward net", "Reverse net"}),
		new QcType("Amount per pulse A",375, IEEEFloat.INSTANCE),
		new QcType("Pulse width per pulse A",377, QcUint8.INSTANCE, 
			new String[]{ "10ms", "50ms", "200ms", "500ms", "5ms", "25ms" }),
		new QcType("Output B enable",378, QcUint8.INSTANCE, new String[]{ "No", "Yes" }),
		new QcType("Pulse B function",379, QcUint8.INSTANCE, new String[]{ "Pulse", "Alarm", "Call up"}),
		new QcType("Pulse B direction",380, QcUint8.INSTANCE, 
			new String[]{ "Forward", "Reverse", "Forward net", "Reverse net" }),
		new QcType("Amount per pulse B",381, IEEEFloat.INSTANCE),
		new QcType("Pulse width per pulse B",383, QcUint8.INSTANCE, 
			new String[]{ "10ms", "50ms", "200ms", "500ms" }),
		new QcType("Senzor size",672, AsciiString.INSTANCE.setSize(12)),
		new QcType("Product code no.",784, AsciiString.INSTANCE.setSize(18)),
		new QcType("Actual Velocity (mm/s)",3000, IEEEFloat.INSTANCE),
		new QcType("Flow Rate",3002, IEEEFloat.INSTANCE),
		new QcType("Insulation Value",3004, IEEEFloat.INSTANCE),
		new QcType("Number of insulation test",3006, Uint32.INSTANCE),
		new QcType("Electrode impedance A",3008, Int32.INSTANCE),
		new QcType("Electrode impedance B",3010, Int32.INSTANCE),
		new QcType("Number of excitations",3014, Uint32.INSTANCE),
		new QcType("Fault status",3016, Uint16.INSTANCE),
		new QcType("Totalizer 1",3017, TotalType.INSTANCE),
		new QcType("Totalizer 2",3021, TotalType.INSTANCE),
		new QcType("Totalizer 3",3025, TotalType.INSTANCE),
		new QcType("Date and time",3033, QcTimestamp.INSTANCE),
		new QcType("Transmitter temperature",3042, IEEEFloat.INSTANCE),
		new QcType("Insulation test date",3047, QcTimestamp.INSTANCE),
		new QcType("Electrode potential",3052, IEEEFloat.INSTANCE),
		new QcType("Coil current alarm output enable",20001, QcUint8.INSTANCE, new String[]{ "No", "Yes" }),
		new QcType("Amplifier alarm output enable",20004, QcUint8.INSTANCE, new String[]{ "No", "Yes" }),
		new QcType("Battery capacity",30000, QcUint8.INSTANCE),
	};
	
	/* ************************************************************************ 
	 * public methods
	 * ************************************************************************ */
	/* 
	 * @see com.siemens.sis.sde.wcm.util.converter.Converter#open(java.io.InputStream)
	 */
	public InputStream open( final InputStream is )
	{
		// The base class keeps the stream; the loop below reads it through this.is.
		super.open( is );
		// The converter itself is returned as the HTML stream, or null if reading fails.
		InputStream openStream = this;
		
		try
		{
			Logger.debug("46.open(): Read binary buffer");
			int binSize = 0;
			int nbytes;
			// Reads in a loop because one read may return fewer bytes than asked for. The loop
			// stops when 1024 bytes are held or when the stream returns 0 or -1. For example,
			// chunks of 600 and 424 bytes fill the buffer in two passes, and any input past 1024
			// bytes is left unread.
			while ( binSize < BINARY_BUFFER_SIZE
				&& ( nbytes = this.is.read( binByteBuffer, binSize, BINARY_BUFFER_SIZE - binSize ) ) > 0 )
			{
				binSize += nbytes;
			}
			Logger.debug("46.open(): Init param map.");
			// Decoding has to come first, because convert() looks up the values in paramMap.
			initParamMap( binByteBuffer );
			Logger.debug("46.open(): Start conversion");
			convert();
		}
		catch ( IOException ioex )
		{
			// An IOException from either the input or the template is logged and reported to the
			// caller as a null return instead of being thrown.
			Logger.error( "46.getTemplate(): Error: " + ( ioex != null ? ioex.getMessage() : "null" ) );
			openStream = null;
		}
		
		return openStream;		
	}
	
	/* 
	 * @see com.siemens.sis.sde.wcm.util.converter.Converter#read()
	 */
	public int read() throws IOException
	{
		// Single-byte reads are not supported, so callers have to use read(byte[]).
		throw new IOException( "not implemented" );
	}

	/*
	 *  (non-Javadoc)
	 * @see com.siemens.sis.sde.wcm.util.converter.Converter#read(byte[])
	 */
	public int read( final byte[] buffer ) throws IOException
	{
		int max = 0;
		
		// Copies the smaller of buffer.length and the bytes left into the start of buffer and
		// returns that count, or returns -1 once everything has been handed out. For example, a
		// 2500-byte page read with a 1024-byte buffer returns 1024, 1024, 452 and then -1.
		if ( htmlPos < htmlByteBuffer.length )
		{
			max = ( buffer.length < htmlByteBuffer.length - htmlPos ) 
				? buffer.length 
				: htmlByteBuffer.length - htmlPos; 
	
			Logger.debug( "46.read(): Reading blocks [" + htmlByteBuffer.length + ", " + htmlPos + ", " + buffer.length + ", " + max + "]" );
			
			for ( int i = 0; i < max; i++ )
			{
				buffer[ i ] = htmlByteBuffer[ htmlPos + i ];
			}
			
			htmlPos += max;
		}
		else
		{
			// end of the converted html
			max = -1;
		}
		
		return max;
	}

	
	/* ************************************************************************ 
	 * private methods
	 * ************************************************************************	*/
	private void convert()throws IOException
	{
		final String templateQcHtmlString = loadTemplateHtml();
		// Encodes with the platform default charset, the same one the InputStreamReader in
		// loadTemplateHtml uses to decode.
		htmlByteBuffer = getFilledHtmlTemplate( templateQcHtmlString ).getBytes();
		Logger.debug( "46.convert(): QC template - CONVERTED!" );
	}
	
	private void initParamMap( final byte[] buffer ) 
	{
		// Cleared first so that a later open() keeps no values from an earlier input.
		paramMap.clear();
		
		int address = 0;
		String value = "NA";
		
		for ( int i = 0; i < QC_PARMS.length; i++ )
		{
			address = QC_PARMS[ i ].getAddress();
			value = QC_PARMS[ i ].getValue( buffer );
			paramMap.put( new Integer( address ), value );
		}
	}
		
	private String loadTemplateHtml() throws IOException
	{
		InputStream is = null;
		InputStreamReader isr = null;
		String returnString = "";
		
		try
		{
			is = this.getClass().getResourceAsStream( QC_TEMPLATE_FILE_PATH );
			// Decodes the template with the platform default charset.
			isr = new InputStreamReader( is );
			final char[] htmlCharBuffer = new char[ HTML_BUFFER_SIZE ];
			final StringBuffer html = new StringBuffer();
			int htmlSize;
			// Appends chunks of up to 15 K characters until the reader reports end of stream, so a
			// template larger than the buffer is still read whole.
			while ( ( htmlSize = isr.read( htmlCharBuffer ) ) > 0 )
			{
				html.append( htmlCharBuffer, 0, htmlSize );
			}
			returnString = html.toString();
		}
		finally
		{
			// Runs even when reading throws, and closes the resource stream and then its reader.
			is.close();
			isr.close();
		}
		return returnString;
	}
	
	private String getFilledHtmlTemplate( String htmlContent )
	{
		int pos = 0; 
		Integer paramAddress = null;
		String paramValue = "";
		
		// Replace every START_TAG + 5-digit address + END_TAG with the parameter value
		while( ( pos = htmlContent.indexOf( START_TAG, pos ) ) > - 1 )
		{
			// Suppose the tag is found at position p, as in _#4_03002#_. Then posStart = p+4 is
			// the first digit, posEnd = p+9 is just past the fifth digit, and posClose = p+11 is
			// just past END_TAG. The two closing characters are not checked; they are removed
			// whatever they are.
			final int posStart = pos + START_TAG.length();
			final int posEnd = posStart + MODBUS_PARAM_SIZE;
			final int posClose = posEnd + END_TAG.length();

			try
			{
				// A non-numeric address, or a template that ends too early, throws here and is
				// handled in the catch block.
				paramAddress = Integer.valueOf( htmlContent.substring( posStart, posEnd ) );

				if ( paramMap.containsKey( paramAddress ) )
				{
					paramValue = paramMap.get( paramAddress ).toString();
				}
				else
				{
					// A placeholder whose address has no table entry is shown as NA.
					paramValue = "NA";
				}

				// Rebuilds the text with the placeholder replaced by its value. pos stays at the
				// start of the inserted value, so the next search begins there.
				htmlContent = new StringBuffer( 
					htmlContent.substring( 0, pos) ).append( paramValue ).
					append( htmlContent.substring( posClose ) ).toString();
			}
			catch ( Exception ex )
			{
				Logger.error( "46.getTemplate(): Error populating template!" );
				// Moves past START_TAG so the same broken placeholder is not found again; it stays
				// in the output, and the loop still terminates.
				pos = posStart;
				Logger.error( "46.getTemplate(): Pos: '" + posStart + "'" );
				Logger.error( "46.getTemplate(): ParamAddress: '" + 
					( paramAddress != null ? paramAddress.toString() : "null" )
					+ " - ParamValue: '"
					+ ( paramValue != null ? paramValue : "null" )
				);
			}
		}
		
		return htmlContent;
	}
}

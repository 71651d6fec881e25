/*
 * Unsigned 32-bit big-endian converter that uses a long so the top bit never reads as a sign.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

public class Uint32 implements DataConversionInterface {

  public static final DataConversionInterface INSTANCE = new Uint32();
  public static final int SIZE                        = 4;

  public String data2Text( byte[] data, int offset ) {
    // The 0xFFL mask makes the expression long, so bytes FF FF FF FF give 4294967295 rather than
    // -1.
    long value =      ( 0xFFL & data[offset] ) << 24
                                |
           ( 0xFF & data[offset + 1] ) << 16
                                |
           ( 0xFF & data[offset + 2] ) << 8
                                |
           ( 0xFF & data[offset + 3] ) ;
    return value + "";
  }

  public void text2Data( String text, byte[] data, int offset ) {
    // Parsed as a long so values above Integer.MAX_VALUE are accepted. Non-numeric text throws
    // NumberFormatException.
    long value = Long.parseLong( text ) ;

    data[offset    ] = (byte)((value & 0xFF000000)>>24 );
    data[offset + 1] = (byte)((value & 0x00FF0000)>>16 );
    data[offset + 2] = (byte)((value & 0x0000FF00)>>8  );
    data[offset + 3] = (byte)((value & 0x000000FF));
  }

  public int getSize() {

    return SIZE;
  }
}

/*
 * Unsigned 16-bit big-endian converter, so bytes 0x01,0x2C read as 300.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

public class Uint16 implements DataConversionInterface {

  public static final DataConversionInterface INSTANCE = new Uint16();
  public static final int SIZE                        = 2;

  public String data2Text( byte[] data, int offset ) {

    int value = (data[offset +1] & 0x000000FF ) + (data[offset] & 0x000000FF) * 0x100;
    return value + "";
  }

  public void text2Data( String text, byte[] data, int offset ) {

    // Non-numeric text throws NumberFormatException. Only the low 16 bits are written, so 70000
    // stores as 4464.
    int value        = Integer.parseInt( text );
      data[offset + 1] = (byte)(value  & 0x000000FF);
      data[offset ]    = (byte)((value  & 0x0000FF00)>>8);
  }
  public int getSize() {

    return SIZE;
  }
}

/*
 * Single unsigned byte converter, read as 0..255.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

public class Uint8 implements DataConversionInterface {

  public static final DataConversionInterface INSTANCE = new Uint8();

  public static final int SIZE                        = 1;

  public String data2Text( byte[] data, int offset ) {
    return (data[offset] & 0x00FF) + "";
  }

  public void text2Data( String text, byte[] data, int offset ) {
    int value = Integer.parseInt( text ) ;
    // Only the low 8 bits are kept, so "256" stores as 0 and "300" as 44.
    data[offset] = (byte)(value & 0x000000FF);
  }
  public int getSize() {

    return SIZE;
  }
}

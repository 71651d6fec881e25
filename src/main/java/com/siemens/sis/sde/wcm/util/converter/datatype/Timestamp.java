/*
 * Renders a packed date and time as "yyyy-MM-dd HH:mm". The year byte is an unsigned count from
 * 2000, and the next four bytes are month, day, hour and minute.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

public class Timestamp implements DataConversionInterface {

  public static final Timestamp INSTANCE = new Timestamp();
  public static final int SIZE = 6;

  private String byteToText( int data ) {
    // Only pads values below 10, so 7 becomes "07".
    return (data < 10)? "0" + data : data +  "" ;
  }

  public String data2Text( byte[] data, int offset ) {
    int year   = (data[offset + 0] & 0x00FF) + 2000 ;
    int month  = data[offset + 1];
    int day    = data[offset + 2] ;
    int hour   = data[offset + 3] ;
    int minute = data[offset + 4] ;
    // For example, bytes 24,3,5,9,7 give "2024-03-05 09:07".
    return year + "-" + byteToText( month ) + "-" + byteToText( day ) + " " + byteToText( hour ) + ":" + byteToText( minute );
  }

  public void text2Data( String text, byte[] data, int offset ) {
  }

  public int getSize() {
    return SIZE;
  }
}

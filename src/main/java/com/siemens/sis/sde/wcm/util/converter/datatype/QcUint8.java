package com.siemens.sis.sde.wcm.util.converter.datatype;

/**
 * 8 bit value stored in the second byte of a 16 bit register:
 * data2Text reads the byte one position after the given offset.
 */

public class QcUint8 extends Uint8 {

  public final static DataConversionInterface INSTANCE = new QcUint8();

  @Override
  public String data2Text( byte[] data, int offset ) {

    return super.data2Text( data, offset + 1 );
  }


}

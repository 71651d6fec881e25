/*
 * Shared singleton that formats an 8-byte total as "integer.fraction". The number of fraction
 * digits is read once from configuration when INSTANCE is created and then applies to every
 * conversion.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

public class TotalType implements DataConversionInterface {

  public static final TotalType INSTANCE            = new TotalType();
  public static final int SIZE                      = 8;
  private static final String ZERO_PADDING_STRING   = "000000000";    // "%09d"
  private int numberOfDecimals    = 3;

  private TotalType() {

    // The setting is read only if present. Values outside 0..9 keep the default of 3 and log a
    // warning.
    if (ConfigurationManager.INSTANCE.getStringValue("UTIL_NDecimals") != null) {

      int n = ConfigurationManager.INSTANCE.getIntegerValue("UTIL_NDecimals");

      if (n > -1 && n < 10) {

        numberOfDecimals = n;
      }
      else {

        Logger.warn("45.<init>:Parameter 'UTIL_NDecimals' (0..9) is incorrect (" + n + ") - using default." );
      }
    }
    Logger.debug("45.<init>: Number of decimals: " + numberOfDecimals );

  }


  public String data2Text( byte[] data, int offset ) {
    int  number;
    long decimal;
    // Bytes 0-3 form the signed big-endian integer part. Bytes 4-7 form the raw fraction, which is
    // made non-negative below.
    number = (0xFF & data[offset + 0] ) << 24
                                |
           ( 0xFF & data[offset + 1] ) << 16
                                |
           ( 0xFF & data[offset + 2] ) << 8
                                |
           ( 0xFF & data[offset + 3] ) ;
    decimal = (0xFF & data[offset + 4] ) << 24
                                |
           ( 0xFF & data[offset + 5] ) << 16
                                |
           ( 0xFF & data[offset + 6] ) << 8
                                |
           ( 0xFF & data[offset + 7] ) ;


    decimal= (decimal<0)? - decimal:decimal;

    // The divisor is the PowArray entry chosen by counting numberOfDecimals back from the end of
    // that array.
    decimal = decimal / DataConversionInterface.PowArray[DataConversionInterface.PowArray.length-numberOfDecimals-1];
    String strDecimal=decimal+"";
    // Left-pads with zeros to numberOfDecimals characters. For example, with 3 decimals a quotient
    // of 7 gives "7", substring(7) gives "00", and the result is "007", so a total of 12 prints as
    // "12.007".
    strDecimal = ZERO_PADDING_STRING.substring(ZERO_PADDING_STRING.length()-numberOfDecimals+strDecimal.length())+strDecimal;
    return number + ((numberOfDecimals > 0)?  ("." + strDecimal.substring( 0, numberOfDecimals )):"");
  }

  public void text2Data( String text, byte[] data, int offset ) {
  }

  public int getSize() {
    return SIZE;
  }
}

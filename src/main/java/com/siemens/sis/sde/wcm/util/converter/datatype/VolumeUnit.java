/*
 * Shared singleton mapping one byte code to a volume unit label and back. The code is the label's
 * position in volumeUnitTable, so reordering the table changes the meaning of stored bytes.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.tracer.Logger;

public class VolumeUnit implements DataConversionInterface {

  public static final VolumeUnit INSTANCE = new VolumeUnit();
  public static final int SIZE            = 1;

  private static final String[]     volumeUnitTable = {     "m3",//     Cubic Meters
                                                            "m3*100",//  Cubic Meters x 100
                                                            "Gallon",//  Gallons (US)
                                                            "G*100",//   Gallons x 100
                                                            "G*1000",//  Gallons x 1000
                                                            "MG",//      Mega Gallons (US)
                                                            "AI",//      Acre-inches
                                                            "AF",//      Acre-feet
                                                            "CF*100",//  Cubic Feet x 100
                                                            "CF*1000",// Cubic Feet x 1000
                                                            "L*100",//   Liters x 100
                                                            "kL",//      Kiloliters
                                                            "ML",//      Megaliters
                                                            "BBL42" };//  Barrels (42 US gallons)
  private VolumeUnit() {

  }

  public String data2Text( byte[] data, int offset ) {

    // The byte is masked to 0..255, so negative bytes land at 128 or above and fail the range
    // check instead of indexing negatively.
    final int idx = (data[offset] & 0x00FF);
    if( idx < volumeUnitTable.length ) {

      return volumeUnitTable[data[offset]];
    }
    else {

      Logger.error( "Volume Unit index out of range" );
    }
    // Codes past the table are logged and fall back to the first label, "m3".
    return volumeUnitTable[0];
  }

  public void text2Data( String text, byte[] data, int offset ) {
    int i;
    // Linear search with case-sensitive exact matching. The first match wins, and its index
    // becomes the stored code.
    for(i=0; i < volumeUnitTable.length; i++){
      if( volumeUnitTable[i].equals( text ) ) {
        data[offset] = (byte) (i & 0x00FF);
        return;
      }
    }
    Logger.error( "Volume Unit \"" + text + "\" not found" );
    // Unknown labels are logged and stored as code 0, the same code as "m3".
    data[offset] = 0;
  }

  public int getSize() {
    return SIZE;
  }
}

/*
 * Describes one named field at a numbered register address and turns its bytes into text. The
 * constructor maps the address once to a byte offset in a data buffer, using the nested address
 * table. Each later getValue call reads from that fixed offset through the supplied converter.
 * When a non-empty value map is given, a numeric reading also gets the matching label appended.
 */
package com.siemens.sis.sde.wcm.util.converter.datatype;

import com.siemens.sis.sde.wcm.tracer.Logger;

public class QcType {

  protected   String[]              valueMap;

  protected   String                name;
  protected   int                   address;
  protected   int                   offset;
  protected   int                   length;

  private final DataConversionInterface   dci;

  public QcType( String name, int address, int length, DataConversionInterface dci, String[] valueMap ) {

    this.name     = name;
    this.address  = address;
    // Computed once here, so address and offset stay in step only while the object lives; any
    // address below the first table entry gives -1.
    this.offset   = QcAddressConfiguration.getFileOffset( address );
    this.length   = length;
    this.dci      = dci;
    this.valueMap = valueMap;
  }

  public QcType( String name, int address, DataConversionInterface dci ) {

    this( name, address, 0, dci, null );
  }

  public QcType( String name, int address, DataConversionInterface dci, String[] valueMap  ) {

    this( name, address, 0, dci, valueMap );
  }

  public String getName() {
    return this.name;
  }

  public int getAddress() {
    return this.address;
  }

  public int getLength(){
    return this.length;
  }

  public int getOffset() {
    return this.offset;
  }

  public DataConversionInterface getDci() {
    return dci;
  }

  /**
   * @param buffer
   * @return data converted to text.
   *    Handles special case for elements uses as an enumerator. in this case returns value + description.
   */
  public String getValue( byte[] buffer){

    // Numeric text inside the map's index range gains a label, for example "2" becomes "2 [" +
    // valueMap[2] + "]". Numbers outside the range come back bare. Non-numeric text is logged and
    // also returned bare.
    String strValue = dci.data2Text( buffer, offset );
    int    value    = -1;

    if(hasValueMap()){

      try{

        value = Integer.parseInt( strValue );

        if( (value >= 0 ) && (value < valueMap.length )){
          strValue += " [" +valueMap[value]+ "]";
        }
      }
      catch ( NumberFormatException nfe ){
        Logger.error( "Error: Can't convert data ("+strValue+")to integer." );
      }
    }
    return strValue;
  }

  private boolean hasValueMap(){

    if( valueMap != null && valueMap.length > 0 ){
        return true;
    }
    return false;
  }


  private static class QcAddressConfiguration {
    static final int BLOCK_SIZE = 40;
    static       int[] modbusParamList = {
        0x000A,
        0x0028,
        0x0050,
        0x0064,
        0x00D2,
        0x00E6,
        0x00FA,
        0x0118,
        0x0168,
        0x017C,
        0x029E,
        0x030C,
        0x0BB8,
        0x0BCC,
        0x0BE0,
        0x4E20,
        0x7530 };

    /**
     * The while loop relies on modbusParamList being in ascending order. It stops at the first
     * base above the address, and the block before that one holds the address. Each block takes 40
     * bytes, and each register takes 2 bytes. For example, address 0x0029 stops at i=2, so the
     * offset is 1*40 + (0x29-0x28)*2 = 42.
     */
    private static int getFileOffset( int mbusAddress ) {

      int i =0;

      while((i < modbusParamList.length ) && (mbusAddress >= modbusParamList[i] )){
        i++;
      }

      int offset = -1;

      // When i is 0, the address lies below every base and the offset stays -1. Addresses past the
      // last base have no upper limit and stay in the last block.
      if( i > 0) {

        offset = (i - 1) * BLOCK_SIZE + (mbusAddress - modbusParamList[i -1] ) * 2;
      }
      return offset;
    }
  }
}

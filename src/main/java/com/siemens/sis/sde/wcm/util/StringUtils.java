package com.siemens.sis.sde.wcm.util;

import com.siemens.sis.sde.wcm.tracer.Logger;

/**
 * This class contains string utilities
 */
public class StringUtils {

  // the instance
  public static StringUtils INSTANCE = new StringUtils();

  // format flags
  private static final char FIELD_FLAG = '%';
  private static final char DATE_FLAG = 't';
  private static final char INT_FLAG = 'd';
  private static final char FLOAT_FLAG = 'f';
  private static final char CHAR_FLAG = 'c';
  private static final char STRING_FLAG = 's';

  /**
   * Tokenizes a String in terms of a separator. The string is optionally enclosed with some enclose characters.
   * 
   * @param str str
   * @param separator separator
   * @param enclose opening enclose character
   * @param encloseEnd closing enclose character
   * @return tokens
   */
  public String[] tokenize(String str, char separator, char enclose, char encloseEnd) {
    String[] tokens = null;
    int count = 0;
    int pos = 0;
    // locate the enclosed part
    int startPos = str.indexOf(enclose);
    int endPos = str.indexOf(encloseEnd, startPos) == -1 ? str.length() : str.indexOf(encloseEnd, startPos);
    // keep only the enclosed part
    str = str.substring(startPos + 1, endPos);
    // count the separators
    while ((pos = str.indexOf(separator, pos)) > 0) {
      count++;
      pos++;
    }
    if (++count > 0) {
      tokens = new String[count];
      int last = -1;
      pos = 0;
      count = 0;
      while ((pos = str.indexOf(separator, pos)) > 0) {
        tokens[count++] = str.substring(last + 1, pos).trim();
        last = pos++;
      }
      tokens[count] = str.substring(last + 1).trim();
    }
    return tokens;
  }

  /**
   * Formats a string. Format string contains place holders for values. Every place holder starts with a % sign and ends with a format
   * character. The format characters are: d, int; f, float; c, char; s, string. Any other format character replaces the place
   * holder by the format character itself.
   * 
   * @param format formatString
   * @param params format parameters
   * @return formated text
   */
  public String format(String format, Object[] params) {
    Logger.debug("format()");
    StringBuffer sb = StringBufferPool.INSTANCE.getBuffer().append(format);
    Logger.debug("Format: " + format);
    for (int i = format.indexOf(FIELD_FLAG); i >= 0; i = format.indexOf(FIELD_FLAG, i + 1))
      Logger.debug("Flag pos: " + i);
    Logger.debug("Format params: " + params.length);
    for (int i = 0; i < params.length; i++)
      Logger.debug("Param " + i + ": " + params[i]);
    // search first field flag
    int i;
    for (i = 0; i < sb.length() - 1 && sb.charAt(i) != FIELD_FLAG; i++) {
      ;
    }
    int fieldIndex = 0;
    while (i < sb.length() - 1 && fieldIndex < params.length) {
      String repl = null;
      boolean unknown = false;
      Object param = params[fieldIndex];
      char type = sb.charAt(i + 1);
      switch (type) {
      case CHAR_FLAG:
        if (param instanceof Character)
          repl = ((Character) param).toString();
        break;
      case INT_FLAG:
        if (param instanceof Integer)
          repl = ((Integer) param).toString();
        break;
      case FLOAT_FLAG:
        if (param instanceof Float)
          repl = ((Float) param).toString();
        else if (param instanceof Double)
          repl = ((Double) param).toString();
        break;
      case STRING_FLAG:
        repl = param.toString();
        break;
      default:
        repl = String.valueOf(sb.charAt(i + 1));
        unknown = true;
      }
      if (repl == null) {
        StringBufferPool.INSTANCE.returnBuffer(sb);
        throw new IllegalArgumentException(type + ": " + param.toString());
      }
      sb.delete(i, i + 2);
      sb.insert(i, repl);
      i += repl.length();
      if (!unknown)
        fieldIndex++;
      // search next field flag
      for (; i < sb.length() - 1 && sb.charAt(i) != FIELD_FLAG; i++) {
        ;
      }
    }
    String s = sb.toString();
    StringBufferPool.INSTANCE.returnBuffer(sb);
    return s;
  }

  /**
   * Converts a byte array to a text string. Every byte value is preceeded by an index.
   * 
   * @param args bytes
   * @return text representation
   */
  public String byteArrayToString(byte[] args) {
    StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
    for (int i = 0; i < args.length; i++) {
      sb.append('[').append(i).append(']');
      sb.append('=').append(String.valueOf(args[i]));
      sb.append('\n').append('\r');
    }
    String str = sb.toString();
    StringBufferPool.INSTANCE.returnBuffer(sb);
    return str;
  }

  /**
   * Replaces a substring src by a substring dst in org
   * 
   * @param org original string
   * @param src search pattern
   * @param dst replace pattern
   * @return result string
   */
  public String replace(String org, String src, String dst) {
    StringBuffer sb = StringBufferPool.INSTANCE.getBuffer();
    int idx;
    int st = 0;
    while ((idx = org.indexOf(src, st)) > -1) {
      sb.append(org.substring(st, idx));
      sb.append(dst);
      st = idx + src.length();
    }
    sb.append(org.substring(st));
    String newStr = sb.toString();
    StringBufferPool.INSTANCE.returnBuffer(sb);
    return newStr;
  }
  
  
  public void asciiPrint(String str){
    for(int i=0; i<str.length(); i++){
      Logger.debug("["+(i<10?" ":"")+i+"]: "+(str.charAt(i) & 0xFFFF));
    }
  }
}

/*
 * Converts between integers or characters and uppercase hexadecimal text, two digits per byte.
 * Encoding masks values into 4-bit pieces and maps each through nibbleToHexChar. Decoding parses
 * digits with hexCharToNibble and joins pairs in hexStringToByte, which hexStringToString applies
 * to each two-character slice. Parsing accepts either letter case, and malformed hex comes back as
 * -1 or null rather than an exception.
 */
package com.siemens.sis.sde.wcm.mcu;

/**
 * HexConverter contains methods to convert different data to hex string representation according Hex standard or vice
 * versa.
 *
 */
public final class HexConverter {

    // default private constructor for utility class
    private HexConverter() {
    }

    /**
     * Converts byte to the hex string.
     * 
     * @param b
     *            integer value whose lowest 8 bits will be converted.
     * @return converted hex string value.
     */
    public static String byteToHexString(int b) {
        final StringBuffer sb = new StringBuffer();
        // Bits above the lowest 8 are dropped by the shift and mask, so 0x1A3 gives 'A' then '3',
        // that is "A3".
        sb.append(nibbleToHexChar((b >> 4) & 0xF));
        sb.append(nibbleToHexChar(b & 0xF));
        final String result = sb.toString();
        return result;
    }

    /**
     * Converts one hex character to integer value.
     * 
     * @param c
     *            the hex character.
     * @return numeric value of hex character, or -1 if it is not a hex character.
     */
    public static int hexCharToNibble(char c) {
        // Both letter cases map to 10 through 15; any other character, such as 'g' or a space,
        // gives -1.
        switch (c) {
        case '0':
            return 0;
        case '1':
            return 1;
        case '2':
            return 2;
        case '3':
            return 3;
        case '4':
            return 4;
        case '5':
            return 5;
        case '6':
            return 6;
        case '7':
            return 7;
        case '8':
            return 8;
        case '9':
            return 9;
        case 'a':
        case 'A':
            return 10;
        case 'b':
        case 'B':
            return 11;
        case 'c':
        case 'C':
            return 12;
        case 'd':
        case 'D':
            return 13;
        case 'e':
        case 'E':
            return 14;
        case 'f':
        case 'F':
            return 15;
        default:
            return -1;
        }
    }

    /**
     * Converts Hex string to byte.
     * 
     * @param s
     *            string with Hex symbols (length must be less or equal 2 hexadecimal symbols).
     * @return byte value of string.
     */
    public static int hexStringToByte(String s) {
        char[] arr = new char[2];
        // A string that is empty or longer than two characters is rejected with -1; a null string
        // throws NullPointerException here.
        if ((s.length()) == 0 || (s.length() > 2)) {
            return -1;
        } else if (s.length() == 1) {
            // A single digit is padded with a leading '0', so "F" parses as "0F", giving 15.
            arr[0] = '0';
            arr[1] = s.charAt(0);
        } else {
            // The length is exactly 2 here, so this array replaces the padded one.
            arr = s.toCharArray();
        }
        final int hi = hexCharToNibble(arr[0]);
        final int lo = hexCharToNibble(arr[1]);
        // The result lies in 0 to 255, or is -1 if either digit is invalid; for example "7f" gives
        // 7 << 4 = 112, plus 15, which is 127.
        if ((hi == -1) || (lo == -1)) {
            return -1;
        } else {
            final int b = hi << 4;
            final int result = b + lo;
            return result;
        }
    }

    /**
     * Converts Hex string to the binary string.
     * 
     * @param hexString
     *            (Hexadecimal string).
     * @return converted string to the binary, or null if the length is odd.
     */
    public static String hexStringToString(String hexString) {
        // Odd lengths return null; an empty string yields an empty string.
        if ((hexString.length() % 2) != 0) {
            return null;

        }
        final char[] charArray = new char[hexString.length() / 2];
        for (int i = 0; i < charArray.length; i++) {
            final int marker = i * 2;
            final String hexByte = hexString.substring(marker, marker + 2);
            // Each pair becomes one char with code 0 to 255, so "41" gives 65; an invalid pair
            // gives -1, which the cast turns into char 0xFFFF.
            charArray[i] = (char) hexStringToByte(hexByte);
        }
        return new String(charArray);
    }

    /**
     * Converts 4-bit value to hex character.
     * 
     * @param b
     *            integer value to convert (only the lowest 4 bits are used)
     * @return character converted to hex symbol.
     */
    public static char nibbleToHexChar(int b) {
        // Masking keeps only the low nibble, so 0x1C gives 'C' and -1 gives 'F'.
        final int nibble = b & 0xF;
        char c;
        switch (nibble) {
        case 0:
            c = '0';
            break;
        case 1:
            c = '1';
            break;
        case 2:
            c = '2';
            break;
        case 3:
            c = '3';
            break;
        case 4:
            c = '4';
            break;
        case 5:
            c = '5';
            break;
        case 6:
            c = '6';
            break;
        case 7:
            c = '7';
            break;
        case 8:
            c = '8';
            break;
        case 9:
            c = '9';
            break;
        case 10:
            c = 'A';
            break;
        case 11:
            c = 'B';
            break;
        case 12:
            c = 'C';
            break;
        case 13:
            c = 'D';
            break;
        case 14:
            c = 'E';
            break;
        case 15:
            c = 'F';
            break;
        default:
            c = '?';
            break;
        }
        return c;
    }

    /**
     * Converts binary encoded string to Hexadecimal string.
     * 
     * @param in
     *            (String to be converted).
     * @return (Converted String).
     */
    public static String stringToHexString(String in) {
        String str = "";
        for (int i = 0; i < in.length(); i++) {
            // Each char contributes only its low 8 bits, as two digits, so the output is twice the
            // input length and codes above 255 lose their high byte: 0x141 gives "41".
            str = str + byteToHexString(in.charAt(i));
        }
        return str;
    }

    /**
     * Converts the lowest two bytes of a value to a four symbol hex string.
     * 
     * @param b
     *            two bytes
     * @return (String with converted bytes).
     */
    public static String twoBytesToHexString(int b) {
        final StringBuffer sb = new StringBuffer();
        // Only the lowest 16 bits appear, most significant digit first, so 0x12345 gives "2345".
        sb.append(nibbleToHexChar((b >> 12) & 0xF));
        sb.append(nibbleToHexChar((b >> 8) & 0xF));
        sb.append(nibbleToHexChar((b >> 4) & 0xF));
        sb.append(nibbleToHexChar(b & 0xF));
        final String result = sb.toString();
        return result;
    }
}

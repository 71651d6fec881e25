package com.siemens.sis.sde.wcm.util;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads text line by line, one char at a time, so nothing is read ahead.
 */
public class LineReader {

    /**
     * @return the next line without its '\n', "" for an empty line, null at the end of the stream
     */
    protected String readLine(InputStreamReader in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        if (c == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }
}

/*
 * Forwards every read and available call unchanged to the inherited stream is, so each byte comes
 * out exactly as it was read.
 */
package com.siemens.sis.sde.wcm.util.converter;

import java.io.IOException;

/**
 * passes the bytes through unchanged
 */
public class PlainConverter extends Converter {

    public int read() throws IOException {
        return is.read();
    }

    public int read(byte[] b) throws IOException {
        return is.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return is.read(b, off, len);
    }

    public int available() throws IOException {
        return is.available();
    }
}

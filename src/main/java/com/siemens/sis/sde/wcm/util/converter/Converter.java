/*
 * Base stream for converters: open stores the source stream and returns this object, so callers
 * read converted data from it, while subclasses supply read, MIME type and block size.
 */
package com.siemens.sis.sde.wcm.util.converter;

import java.io.IOException;
import java.io.InputStream;

/**
 * base class for data converters
 */
public class Converter extends InputStream
{
    
    protected InputStream is;
    
    /**
     * dummy implementation of read()
     */
    public int read() throws IOException {
        throw new IOException("not implemented");
    }
    
    public InputStream open(InputStream is) {
        this.is = is;
        return this;
    }

    public String getMimeType() {
        return "text/plain";
    }

    public int getBlockSize() {
        return 1;
    }

    public void close() throws IOException {
        super.close();
        // Throws NullPointerException if open was never called, since is is still null.
        is.close();
    }
}

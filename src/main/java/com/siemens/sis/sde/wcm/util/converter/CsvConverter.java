/*
 * Turns one fixed-size binary record per read(byte[]) call into one CSV text line. The record
 * layout is the ordered dataConversions table: each entry reports its byte size and renders its
 * slice as text. The sizes sum to the record length, which getBlockSize also returns.
 * Converter.open must supply the source stream before reading.
 */
package com.siemens.sis.sde.wcm.util.converter;

import com.siemens.sis.sde.wcm.util.converter.datatype.DataConversionInterface;
import com.siemens.sis.sde.wcm.util.converter.datatype.FlowUnit;
import com.siemens.sis.sde.wcm.util.converter.datatype.IEEEFloatFixedFractionalLength;
import com.siemens.sis.sde.wcm.util.converter.datatype.NrOfDecimals;
import com.siemens.sis.sde.wcm.util.converter.datatype.Timestamp;
import com.siemens.sis.sde.wcm.util.converter.datatype.TotalType;
import com.siemens.sis.sde.wcm.util.converter.datatype.Uint32;
import com.siemens.sis.sde.wcm.util.converter.datatype.Uint8;
import com.siemens.sis.sde.wcm.util.converter.datatype.VolumeUnit;

import java.io.IOException;

/**
 * converts binary records to csv
 */
public class CsvConverter extends Converter {
    
    /**
     * Field order here is the record layout; offsets are summed in this order, so reordering or
     * adding entries changes the parsed format.
     */
    private static final DataConversionInterface[] dataConversions = new DataConversionInterface[] {
        Timestamp.INSTANCE,
        IEEEFloatFixedFractionalLength.INSTANCE,
        FlowUnit.INSTANCE,
        NrOfDecimals.INSTANCE,
        TotalType.INSTANCE,
        TotalType.INSTANCE,
        TotalType.INSTANCE,
        VolumeUnit.INSTANCE,
        IEEEFloatFixedFractionalLength.INSTANCE,
        IEEEFloatFixedFractionalLength.INSTANCE,
        Uint8.INSTANCE,
        Uint32.INSTANCE
    };

    /**
     * dummy implementation of read()
     */
    public int read() throws IOException {
        throw new IOException("not implemented");
    }

    public int read(byte[] b) throws IOException {
        int rbytes = 0;
        try {
            int totalSize = 0;
            for ( int i = 0; i < dataConversions.length; i++)
                totalSize += dataConversions[i].getSize();
            byte[] buffer = new byte[totalSize];
            // A first read of 0 or -1 (end of stream) is passed back unchanged; otherwise further
            // reads fill the buffer until a full record arrives or the source stops.
            int nbytes = is.read(buffer);
            if (nbytes <= 0)
                return nbytes;
            // the rest of a record delivered in parts
            int more;
            while (nbytes < totalSize && (more = is.read(buffer, nbytes, totalSize - nbytes)) > 0)
                nbytes += more;
            int offset = 0;
            String out = "";
            for (int i = 0; i < dataConversions.length; i++) {
                // A truncated record, where the source ended mid-record, yields 0 rather than a
                // partial line.
                if (nbytes - offset < dataConversions[i].getSize())
                    return 0;
                String text = dataConversions[i].data2Text(buffer, offset);
                out += text;
                // The separator follows only non-empty text and never the last field, so an empty
                // field also drops its semicolon.
                if ((text.length() > 0) && (i < dataConversions.length - 1))
                    out += ";";
                offset += dataConversions[i].getSize();
            }
            out += "\r\n";
            byte[] outb = out.getBytes();
            for (int i = 0; i < outb.length; i++) {
                // The whole line must fit into b; nothing is kept for a later call, so a too-small
                // b loses the record.
                if (i >= b.length)
                    throw new IOException("buffer too small");
                b[i] = outb[i];
            }
            rbytes = outb.length;
            outb = null;
            return rbytes;
        }
        catch (RuntimeException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    public String getMimeType() {
        return "text/csv";
    }

    public int getBlockSize() {
        int result = 0;
        for (int i = 0; i < dataConversions.length; i++)
            result += dataConversions[i].getSize();
        return result;
    }
}

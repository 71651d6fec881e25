package com.siemens.sis.sde.wcm.util;

import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.converter.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

public class FileUtils {

  public static FileUtils INSTANCE = new FileUtils();

  private static final int COPY_BUFFER_SIZE = 2 * 1024;

 /**
  * Converts the src file to a destination on the filesystem using the
  * converter.
  * @param srcPath source path
  * @param dstPath destination path
  * @param filter Converter filter
  * @exception IOException If copying fails
  */
  public void convertFile(String srcPath, String dstPath, Converter filter) throws IOException
  {
    FileConnection srcFc = null;
    FileConnection dstFc = null;
    byte[] buffer = new byte[COPY_BUFFER_SIZE];
    Logger.debug(new StringBuffer()
                       .append("Start converting files: \r\n")
                       .append("\tSRC: ").append(srcPath)
                       .append("\r\n")
                       .append("\tDST: ").append(dstPath)
                       .toString());
    InputStream is = null;
    OutputStream os = null;

    try
    {
      try
      {
        srcFc = (FileConnection)Connector.open(srcPath);
        dstFc = (FileConnection)Connector.open(dstPath);

        if (dstFc.exists()) dstFc.delete();

        Logger.debug(new StringBuffer("99.convertFile: Creating file: ").append(dstFc.getPath()).append(dstFc.getName()).toString());
        dstFc.create();

        Logger.debug("99.convertFile: Open filter input stream [" + srcFc.fileSize() +"]");
        is = filter.open(srcFc.openInputStream());

        Logger.debug("99.convertFile: Open destination output stream.");
        os = dstFc.openOutputStream();

        int nbytes = is.read(buffer);
        int total = 0;

        while (nbytes > 0)
        {
          total += nbytes;
          os.write(buffer, 0, nbytes);
          nbytes = is.read(buffer);
        }
        Logger.debug("99.convertFile: Converting finished. Total " + total + " bytes written.");
      }
      finally {
        closeConnectionOrStream(os);    os = null;
        closeConnectionOrStream(is);    is = null;
        closeConnectionOrStream(dstFc); dstFc = null;
        closeConnectionOrStream(srcFc); srcFc = null;
        if (filter != null) filter.close();
      }
    }
    catch (Exception ex)
    {
      Logger.error("99.convertFile: Error converting files", ex);
      throw new IOException(ex != null ? ex.getMessage() : "null");
    }
  }


 /**
  * Copies data from one stream to the other and closes both streams.
  * Returns total bytes copied (up to the point of failure in case of an exception).
  *
  * @param is InputStream input stream
  * @param os OutputStream destination output stream
  * @return int Total number of bytes copied
  */
  public int copyStreamData(InputStream is, OutputStream os)
  {
    byte buffer[] = new byte[COPY_BUFFER_SIZE];
    int nbytes = 0;
    int total = 0;

    try
    {
      try
      {
        nbytes = is.read(buffer);
        while (nbytes > 0)
        {
          total += nbytes;
          os.write(buffer, 0, nbytes);
          nbytes = is.read(buffer);
        }
        Logger.debug("99.copyStreams: Copying finished. Total " + total + " bytes written.");
      }
      finally
      {
        if (os != null)
        {
          os.close();
        }
        if (is != null)
        {
          is.close();
        }
        is = null;
        os = null;
      }
    }
    catch (IOException e)
    {
    }
    return total;
  }

 /**
  * Tries to close the given connection/Stream object.
  * Possible inputs are: <br>
  * ->InputStream
  * ->OutputStream
  * ->FileConnection
  * ->InputStreamReader
  * ->SocketConnection
  * ->OutputStreamWriter
  * The resource is closed via the close method!
  * @param obj Anything.
  * @return True if the inputted object was of known type (listed above) and could be closed.
  */
  public boolean closeConnectionOrStream(Object obj)
  {
    boolean isClosed = true;

    if (obj != null) {
		  try
      {
        if (obj instanceof InputStream) {
          ((InputStream)obj).close();
        } else if (obj instanceof OutputStream) {
          ((OutputStream)obj).close();
        } else if (obj instanceof FileConnection) {
          ((FileConnection)obj).close();
        } else if (obj instanceof InputStreamReader) {
          ((InputStreamReader)obj).close();
        } else if (obj instanceof SocketConnection) {
          ((SocketConnection)obj).close();
        } else if (obj instanceof OutputStreamWriter) {
          ((OutputStreamWriter)obj).close();
        } else {
        	Logger.error("99.closeConnectionOrStream: Invalid Stream/Connection type!");
          isClosed = false;
        }
      }
      catch (IOException ex)
      {
        Logger.error("99.closeConnectionOrStream: Error closing InputStream!");
        isClosed = false;
      }
		} else {
		  isClosed = false;
		}
    return isClosed;
  }
}

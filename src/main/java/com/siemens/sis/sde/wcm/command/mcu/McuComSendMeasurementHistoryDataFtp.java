/*
 * Uploads a measurement history file over FTP or FTPS on an MCU request. execute checks the
 * filename from the packet, opens a GPRS connection from stored settings, converts the file to CSV
 * in the temp folder, and uploads it plus any pending logfiles in one FTP session before quitting.
 * The finally block releases streams, the FTP client and the GPRS connection whatever happened.
 * The response is true only when the data upload and quit completed, because logfile errors are
 * absorbed. The secure flag and the overridden getName and createResponse let the FTPS subclass
 * reuse all of this.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.galsatia.io.ATCommandFailedException;
import com.siemens.sis.sde.wcm.command.McuCommand;
import com.siemens.sis.sde.wcm.command.Response;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ftp.FtpClient;
import com.siemens.sis.sde.wcm.ftp.FtpDefaultServerInfo;
import com.siemens.sis.sde.wcm.gprs.GprsHandler;
import com.siemens.sis.sde.wcm.net.SignalQualitySupervisor;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;
import com.siemens.sis.sde.wcm.util.ConfigUtils;
import com.siemens.sis.sde.wcm.util.FileUtils;
import com.siemens.sis.sde.wcm.util.StringUtils;
import com.siemens.sis.sde.wcm.util.converter.CsvConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Read FTP server configuration from static memory. Connect to the GPRS network, send data over FTP,
 * disconnect from the GPRS network.
 * @see EHS6ResMeasurementHistoryDataSentFtp
 */
public class McuComSendMeasurementHistoryDataFtp extends McuCommand
{
    /**
     * Fixed name for the CSV copy written into TEMP_FOLDER; the same name is used on every run,
     * and this copy, not the raw file, is what gets uploaded.
     */
    static final String CONVERTED_FILENAME = "converted.hist";

    /**
     * Passed to FtpClient to choose a secure session; protected so subclasses keep it.
     */
    protected boolean isSecure;

    public McuComSendMeasurementHistoryDataFtp()
    {
        this(21, false);
    }

    public McuComSendMeasurementHistoryDataFtp(int commandID, boolean isSecure)
    {
        super(commandID);
        this.isSecure = isSecure;
    }

    public Response execute(byte[] dataPackage)
    {
        // Read before the try, so a packet under six bytes throws out of execute instead of
        // producing a response.
        byte transferId = dataPackage[5];

        boolean result = false;

        // exclude <substitute> filler from filename
        int dataLen = Math.min(dataPackage.length - 4 - 3, 16);

        FileConnection fc = null, convertedFc = null;
        GprsHandler gprs = null;
        FtpClient client = null;
        InputStream rawFileInputStream = null;
        OutputStream convertedFileOutputStream = null;
        InputStream convertedFileInputStream = null;
        // Starts empty so the failure log after finally has a value even when an exception occurs
        // before the name is built.
        String outputFilename = "";

        try
        {
            String transferFilename = new String(dataPackage, 6, dataLen);
            System.out.println("Transfer filename : " + transferFilename);

            // The name is appended to TEMP_FOLDER, so names that are not a plain entry of that
            // folder abort with an IOException, and the catch turns that into a failure response.
            if (!isPlainFileName(transferFilename))
            {
                throw new IOException("Invalid transfer filename: " + transferFilename);
            }

            String filePrefix = ConfigUtils.INSTANCE.getTransferFilePrefix();

            System.out.println("Prefix : " + filePrefix);

            String identifier = McuComSetStringIdentifier.getIdentifier();
            System.out.println("Identifier : " + identifier);

            String timeStamp = ClockUtils.getTimeStampForFtpFile();
            System.out.println("timeStamp : " + timeStamp);

            // create filename based on current date and time
            outputFilename = StringUtils.INSTANCE.format("%s_%s_%s.csv", new Object[] {
                    filePrefix,
                    identifier,
                    timeStamp,
            });

            // open GPRS connection
            gprs = new GprsHandler();
            // The connection is opened before any network step; every later step runs over it, and
            // the finally block tears it down last.
            gprs.initialize(ConfigurationManager.INSTANCE.getStringValue("GPRS_APN"), ConfigurationManager.INSTANCE.getStringValue("GPRS_User"), ConfigurationManager.INSTANCE.getStringValue("GPRS_Pwd"), 60);

            Logger.debug(ConfigurationManager.INSTANCE.getStringValue("GPRS_APN"));
            Logger.debug(ConfigurationManager.INSTANCE.getStringValue("GPRS_User"));

            // get FTP configuration from static memory
            String host = ConfigurationManager.INSTANCE.getStringValue("FTP_Host");
            int port = ConfigurationManager.INSTANCE.getIntegerValue("FTP_Port");
            String user = ConfigurationManager.INSTANCE.getStringValue("FTP_User");
            String pass = ConfigurationManager.INSTANCE.getStringValue("FTP_Pass");
            String dir = ConfigurationManager.INSTANCE.getStringValue("FTP_Dir");

            // A host of "NULL" in any letter case replaces all five values with the
            // FtpDefaultServerInfo defaults, including a configured port or directory.
            if (host.equalsIgnoreCase("NULL"))
            {
                host = FtpDefaultServerInfo.HOST;
                port = FtpDefaultServerInfo.PORT;
                user = FtpDefaultServerInfo.USERNAME;
                pass = FtpDefaultServerInfo.PASSWORD;
                dir = FtpDefaultServerInfo.DIRECTORY;
            }

            FFSLogger.info("Starting FTP(S) upload of measurement data: " + outputFilename);

            // With too little signal nothing is converted or uploaded and the response is failure,
            // but GPRS was already initialized and is still torn down in finally.
            if (SignalQualitySupervisor.INSTANCE.isDataSendingPossible())
            {
                // The client is created before the conversion, so a conversion error still reaches
                // client.disconnect in finally.
                client = new FtpClient(host, port, user, pass, isSecure);

                FileUtils.INSTANCE.convertFile(ConfigurationManager.TEMP_FOLDER + transferFilename, ConfigurationManager.TEMP_FOLDER + CONVERTED_FILENAME, new CsvConverter());

                // Open File Connection for reading the converted file
                Logger.debug("Open converted file: " + (ConfigurationManager.TEMP_FOLDER + CONVERTED_FILENAME));
                convertedFc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER + CONVERTED_FILENAME, Connector.READ);
                // Only logged: a missing file is not stopped here, but fails at openInputStream,
                // which the catch turns into failure.
                Logger.debug("Converted file - " + (convertedFc.exists() ? "exist" : "not found!"));
                convertedFileInputStream = convertedFc.openInputStream();

                // The working directory set here also applies to the logfiles uploaded below.
                client.changeWorkingDirectory(dir);
                client.uploadFile(convertedFileInputStream, outputFilename);

                FFSLogger.info("Finished FTP(S) upload (success) of measurement data: " + outputFilename);

                // Logfiles go over the same session before quit; their errors are absorbed, so
                // they never turn a successful data upload into failure.
                uploadFFSLogfiles(client);

                client.quit();
                // Set only after quit returns, so an error anywhere earlier in the try leaves the
                // response false.
                result = true;
            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            DataLogger.INSTANCE.logException(e);
            e.printStackTrace();
        }
        finally
        {
            // Each resource closes in its own try so one failing close does not skip the rest:
            // first streams and files, then the FTP client, then GPRS.
            if (convertedFileInputStream != null)
            {
                try
                {
                    convertedFileInputStream.close();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (convertedFileOutputStream != null)
            {
                try
                {
                    convertedFileOutputStream.close();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (convertedFc != null)
            {
                try
                {
                    convertedFc.close();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (rawFileInputStream != null)
            {
                try
                {
                    rawFileInputStream.close();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (fc != null)
            {
                try
                {
                    fc.close();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (client != null)
            {
                try
                {
                    client.disconnect();
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }

            if (gprs != null)
            {
                try
                {
                    // Errors are printed before the PDP context is deactivated and the handler
                    // destroyed; only the three caught exception types are absorbed here.
                    gprs.printErrors();

                    // close connection
                    gprs.deactivatePDPContext();
                    gprs.destroy();
                }
                catch (ATCommandFailedException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
                catch (IllegalStateException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
                catch (IOException e)
                {
                    DataLogger.INSTANCE.logException(e);
                }
            }
        }

        // Success was logged inside the try, so this branch covers unsuitable signal and every
        // exception. The DataLogger record uses the configured FTP_Host, which is "NULL" when the
        // defaults were used.
        if (!result)
        {
            FFSLogger.info("Finished FTP(S) upload (failure) of measurement data: " + outputFilename);

            DataLogger.INSTANCE.logOutgoingEMailFtp(ConfigurationManager.INSTANCE.getStringValue("FTP_Host"));
        }

        return createResponse(result, transferId);
    }

    private static boolean isPlainFileName(String name)
    {
        // Rejects empty names, names with either path separator, and "." or "..": "hist01" passes,
        // while "../x" and "a\b" fail.
        return name.length() > 0
            && name.indexOf('/') < 0
            && name.indexOf('\\') < 0
            && !name.equals(".")
            && !name.equals("..");
    }

    private void uploadFFSLogfiles(FtpClient client)
    {
        try
        {
            // Each logfile is read from TEMP_FOLDER and stored under its own name in the directory
            // chosen earlier.
            Vector filenames = FFSLogger.getFilesForTransfer();

            for (int i = 0; i < filenames.size(); i++)
            {
                String filename = (String) filenames.elementAt(i);

                FileConnection fc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER + filename, Connector.READ);
                InputStream is = null;
                try
                {
                    is = fc.openInputStream();

                    client.uploadFile(is, filename);
                }
                finally
                {
                    // Runs for each file, so each logfile's stream and connection close before the
                    // next one opens, even when uploadFile throws.
                    FileUtils.INSTANCE.closeConnectionOrStream(is);
                    FileUtils.INSTANCE.closeConnectionOrStream(fc);
                }
            }

            // only reached when all logfiles were uploaded
            FFSLogger.transferFinished(true);
        }
        catch (Exception e)
        {
            // The first failing file ends the loop, so later files are not sent, and
            // transferFinished(false) is reported; nothing propagates to execute, which goes on to
            // quit.
            Logger.error("Failed to upload logfiles.", e);

            try
            {
                // Wrapped on its own so an error while reporting the outcome is only logged.
                FFSLogger.transferFinished(false);
            }
            catch (Exception ex)
            {
                Logger.error("Error when clearing logfiles after upload.", ex);
            }
        }
    }

    public String getName()
    {
        return "40h";
    }

    public Response createResponse(boolean result, byte transferId)
    {
        return new EHS6ResMeasurementHistoryDataSentFtp(result, transferId);
    }
}

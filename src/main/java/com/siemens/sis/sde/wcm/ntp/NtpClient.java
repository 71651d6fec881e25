/*
 * Synchronizes the local clock once against an NTP server over a UDP datagram connection. The
 * constructor opens the connection. synchronizeTime builds a request stamped with the local clock
 * and hands it to an NtpThread, which sends it and waits for the reply within the configured
 * timeout. The reply is then checked to echo the request, and the local clock is corrected by the
 * computed offset. NtpThread closes this connection when its exchange finishes, and close releases
 * it explicitly.
 */
package com.siemens.sis.sde.wcm.ntp;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * NTP synchronization client. It applies to NTP v3 protocol (RFC 1305)
 * 
 */
public class NtpClient {
    public final static String NTP_HOST_PARAMETER_NAME = "NTP_Server";
    public final static String NTP_PORT_PARAMETER_NAME = "NTP_Port";
    public final static String NTP_TIMEOUT_PARAMETER_NAME = "NTP_Timeout";
    private final static String DEFAULT_NTP_HOST = "pool.ntp.org";
    private final static int DEFAULT_NTP_PORT = 123;
    private final static int DEFAULT_NTP_TIMEOUT_SEC = 30;
    private final static int DEFAULT_NTP_TIMEOUT_MS = 30000;
    private final DatagramConnection connection;
    private final INtpLocalClock clock;
    
    /**
     * Creates new NTP synchronization client using default network host and port.
     * @param localClock Object implementing INtpLocalClock interface, that is going to be synchronized.
     * @throws IOException
     */
    public NtpClient(final INtpLocalClock localClock) throws IOException {
        this(localClock, DEFAULT_NTP_HOST, DEFAULT_NTP_PORT);
    }
    
    /**
     * Creates new NTP synchronization client using default port.
     * @param localClock Object implementing INtpLocalClock interface, that is going to be synchronized.
     * @param host Remote NTP server hostname or IP address.
     * @throws IOException
     */
    public NtpClient(final INtpLocalClock localClock, final String host) throws IOException {
        this(localClock, host, DEFAULT_NTP_PORT);
    }
    
    /**
     * Creates new NTP synchronization client.
     * @param localClock Object implementing INtpLocalClock interface, that is going to be synchronized.
     * @param host Remote NTP server hostname or IP address.
     * @param port Remote NTP server UDP port.
     * @throws IOException
     */    
    public NtpClient(final INtpLocalClock localClock, final String host, final int port) throws IOException {
        clock = localClock;
        // A blank host, or one whose trimmed text starts with ';', is rejected before
        // any connection is opened.
        if((host.trim().length() == 0) || (host.trim().charAt(0) == ';')){
            throw new IOException("NTP Hostname not defined.");
        } else {
        	Logger.debug(new StringBuffer("37.<INIT> connecting: ").append(host).append(":").append(port).toString());
            // The URL carries DEFAULT_NTP_TIMEOUT_SEC, while the reply wait in synchronizeTime
            // uses the separately configured NTP_Timeout.
            connection = (DatagramConnection) Connector.open("datagram://" + host + ":" +Integer.toString(port) + ";timeout=" + DEFAULT_NTP_TIMEOUT_SEC);
        }
    }

    /**
     * Executes synchronization procedure once
     * @return synchronization result
     * @throws IOException
     */    
    public NtpSyncResult synchronizeTime() throws IOException {
        long rspRcvdTime;
        NtpSyncResult syncResult;
        // The local time becomes the request's transmit timestamp, which is compared below with
        // the reply's originate field.
        NtpMessage req_msg = new NtpMessage(clock.getCurrentTimeInMillis());

        Logger.info("37.synchronizeTime: Started.");
        Logger.debug("37.synchronizeTime: create NTP thread.");
        NtpThread ntpThread = new NtpThread(connection, req_msg);

        // Configured in seconds; e.g. 20 gives a 20000 ms wait. getResponse throws IOException on
        // timeout or transfer failure, and the exception reaches the caller unchanged.
        final int ntpTimeout = ConfigurationManager.INSTANCE.getIntegerValue(NTP_TIMEOUT_PARAMETER_NAME) * 1000;
        Logger.debug("37.synchronizeTime: reading NTP response.");
        NtpMessage rsp_msg = ntpThread.getResponse(ntpTimeout);

        // NTP servers copy the client's transmit timestamp into the reply's originate field, so a
        // mismatch means the reply belongs to another request.
        if (!sameTimestamp(rsp_msg.originateTimestamp, req_msg.transmitTimestamp)) {
            throw new IOException("NTP response does not match request.");
        }

        Logger.debug("37.synchronizeTime: read current time.");
        // Read the current time, and calculate the offset from the NTP servers
        // clock
        rspRcvdTime = clock.getCurrentTimeInMillis();

        // This read is T3 for the offset formula; any delay before it is counted as network time.
        syncResult = rsp_msg.calculateSyncResult(rspRcvdTime);

        // Correct local clock offset
        Logger.debug("37.synchronizeTime: set current time.");
        // Example: reply read at 1030 ms with offset 490 sets the clock to 1520 ms; NtpLocalClock
        // then adds the timezone.
        clock.setCurrentTimeInMillis(rspRcvdTime + syncResult.getClockOffset());
        
        return syncResult;
    }

    /**
     * Compares two NTP timestamps byte by byte
     * @param a first timestamp
     * @param b second timestamp
     * @return true if both timestamps hold the same value
     */
    private static boolean sameTimestamp(final NtpTimestamp a, final NtpTimestamp b) {
        // Null timestamps, or byte arrays of different length, count as different.
        if (a == null || b == null) {
            return false;
        }
        byte[] x = a.getBytes();
        byte[] y = b.getBytes();
        if (x == null || y == null || x.length != y.length) {
            return false;
        }
        for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends NTP message and waits for response
     * @param msg NTP message
     * @return NTP message received from remote NTP server
     * @throws IOException
     */
    private NtpMessage send(NtpMessage msg) throws IOException {
        // The reply is received into the request's own datagram, so it overwrites the request
        // bytes; the only time limit is the connection's own.
        byte[] data = msg.toByteArray();
        Datagram reqPacket = connection.newDatagram(data, data.length);

        Logger.info("37.send: Sending NTP request.");
        connection.send(reqPacket);

        Logger.info("37.send: Waiting for NTP response.");
        connection.receive(reqPacket);

        return new NtpMessage(reqPacket.getData());
    }

    /**
     * Closes connection to the remote NTP server
     * @throws IOException
     */
    public void close() throws IOException {
        if(connection != null){
            ((Connection) connection).close();
        }
    }
}

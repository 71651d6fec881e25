/*
 * Tracks one monitored value and its fault history: each reading passed to setValue that is below
 * the threshold counts as a fault, stamps the last fault time (and the first, on the first fault)
 * and re-evaluates the logger's alarm register, which may send a status message. heal clears the
 * history, onError reports whether any fault is recorded, and save/load keep the history in a
 * 13-byte file across restarts.
 */
package com.siemens.sis.sde.wcm.datalogger;

import com.siemens.sis.sde.wcm.clock.Clock;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComEHS6Status;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Channel {
    private byte id;
    private String storageFileUrl;//full file path
    private int value;
    private int threshold;
    private byte[] firstTimeFaultOccurred = new byte[6];
    private byte[] lastTimeFaultOccurred = new byte[6];
    private byte numberOfFaults;
    public Channel(byte id){
        this.id = id;
    }
    /**
     * A missing file leaves an empty history; a truncated one throws inside load and is only
     * logged, so construction does not fail on storage.
     */
    public Channel(byte id, String storageFileUrl){
        this.id = id;
        this.storageFileUrl = storageFileUrl;
        try{
            this.load(storageFileUrl);
        }catch (IOException e){
            Logger.error("Channel storage file " + storageFileUrl + " not found!");
        }
    }
    byte getId() {
        return id;
    }
    void setThreshold(final int threshold){
        this.threshold = threshold;
    }
    void setValue(final int value){
        this.value = value;
        // The threshold is 0 unless set, so the value -1 used by the logger's log methods counts
        // as a fault.
        if(value<threshold){
            Clock.INSTANCE.writeTimestamp6Bytes(lastTimeFaultOccurred,0);
            // fault counter is stored as an unsigned byte and saturates at 255
            if((numberOfFaults & 0xFF)<255){
                numberOfFaults++;
                // Only the 0-to-1 step stamps the first fault; the mask above treats wrapped bytes
                // as unsigned, e.g. 127+1 = -128 reads as 128.
                if(numberOfFaults==1)
                    Clock.INSTANCE.writeTimestamp6Bytes(firstTimeFaultOccurred,0);
            }
            // A nonzero masked register sends a status message on every further fault, not only on
            // the first one.
            int faultStatus = DataLogger.INSTANCE.getJavaStatusRegister();
            if(faultStatus != 0){
                new EHS6ComEHS6Status(faultStatus).send();
            }
        }
    }

    void heal(){
        numberOfFaults = 0;
        for (int i = 0 ; i < 6; i++){
            firstTimeFaultOccurred[i] = 0;
            lastTimeFaultOccurred[i] = 0;
        }
    }
    int getValue(){
        return value;
    }
    boolean onError(){
        if(numberOfFaults!=0)
            return true;
        else return false;
    }

    /**
     * Layout: one count byte, then the first and last timestamps, 13 bytes in all, written from
     * the start of the file.
     */
    private void save(final String fileUrl) throws IOException{
        FileConnection fc = (FileConnection)Connector.open(fileUrl);
        if(!fc.exists())fc.create();
        OutputStream os = fc.openOutputStream();
        try {
            os.write(numberOfFaults);
            os.write(firstTimeFaultOccurred);
            os.write(lastTimeFaultOccurred);
            Logger.debug("Channel " + id + " saved successfully");
        } finally {
            os.close();
            fc.close();
        }
    }

    private void load(final String fileUrl) throws IOException{
        FileConnection fc = (FileConnection)Connector.open(fileUrl);
        if(fc.exists()){
            InputStream is = fc.openInputStream();
            int input;    
            if((input = is.read()) != -1){
                numberOfFaults = (byte)input;
            }else{
                is.close();
                fc.close();
                throw new IOException("file corrupted");
            }
            if((input = is.read(firstTimeFaultOccurred)) == -1){
                is.close();
                fc.close();
                throw new IOException("file corrupted");
            }
            if((input = is.read(lastTimeFaultOccurred)) == -1){
                is.close();
                fc.close();
                throw new IOException("file corrupted");
            }
            is.close();
        }
        fc.close();
    }
    
    void save() throws IOException {
        this.save(storageFileUrl);
    }
}

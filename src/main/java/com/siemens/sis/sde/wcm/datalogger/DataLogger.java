/*
 * Monitors the device and maps events onto the eight channels: a background loop samples signal
 * strength (channel 1) and free RAM (channel 3) every 30 seconds against configured thresholds,
 * while the log methods mark GPRS errors (2), exceptions (4), configuration errors (5), outgoing
 * SMS (6), outgoing e-mail or FTP (7) and unauthorized senders (8) by feeding a value below the
 * threshold. getJavaStatusRegister condenses the channels into a bitmask filtered by the DLAlarm
 * setting, and channels call it on each fault.
 */
package com.siemens.sis.sde.wcm.datalogger;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.net.NetManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class DataLogger implements Runnable{
    public static final DataLogger INSTANCE = new DataLogger();
    private static final long SLEEP_TIME_MILLIS = 30000;
    private int javaStatusRegister;
    private int autoHealing;
    private int alarmConfigurationRegister;//reset values are overwritten by config
    
    //private constructor
    private DataLogger(){
    }

    
    private int getFreeFlash(){
        int flashAvailable = 0;
        try{
            FileConnection fc = (FileConnection) Connector.open("file:///a:/");
            // availableSize is in bytes, so dividing by 1024 gives kilobytes; an IOException
            // leaves 0 and records an exception fault on channel 4.
            flashAvailable = (int)(fc.availableSize()/1024);
            fc.close();
        }catch(IOException e){
            logException(e);
        }
        
        return flashAvailable;
    }
    
    private int getFreeRAM(){
        // Collecting first makes freeMemory include reclaimable garbage, so the reading is not
        // understated.
        Runtime.getRuntime().gc();
        return (int)(Runtime.getRuntime().freeMemory()/1024);
    }
    
    //Get the status of Java Status byte and set faults
    public synchronized int getJavaStatusRegister(){
        alarmConfigurationRegister = ConfigurationManager.INSTANCE.getIntegerValue("DLAlarm");
        
        //Check all errors
        javaStatusRegister = 0;
        // Channel i sets bit i-1; e.g. channels 1 and 4 in error give 0b1001 = 9, and with DLAlarm
        // = 8 the method returns 8.
        for(int i = 1 ; i<9; i++)
            javaStatusRegister |= ((ChannelManager.INSTANCE.getChannel(i).onError())?1:0) << (i-1);
       
        return javaStatusRegister & alarmConfigurationRegister;
    }
    
    
    public void resetAlarms(int mask){
        for(int i = 0 ; i<8; i++){
            if((mask & (1<<i)) != 0){
                ChannelManager.INSTANCE.getChannel(i+1).heal();
            }
        }
        // Healing is persisted immediately so cleared alarms stay cleared after a restart.
        ChannelManager.INSTANCE.saveChannelData();
    }
    
    public synchronized void logConfigError(String param){
        // No threshold is set for this channel here, so it stays 0 and -1 records a fault.
        ChannelManager.INSTANCE.getChannel(5).setValue(-1);
        Logger.error("Configuration error for: " + param);
    }
    
    public synchronized void logException(Exception e){
        ChannelManager.INSTANCE.getChannel(4).setValue(-1);
        Logger.error(e.toString() + ":" + e.getMessage());
    }
    
    public synchronized void logException(OutOfMemoryError e){
        ChannelManager.INSTANCE.getChannel(4).setValue(-1);
        Logger.error(e.toString() + ":" + e.getMessage());
    }
    
    public synchronized void logFraud(String sender){
        ChannelManager.INSTANCE.getChannel(8).setValue(-1);
        Logger.error("unauthorized: " + sender);
    }
    
    public synchronized void logOutgoingEMailFtp(String receiver){
        ChannelManager.INSTANCE.getChannel(7).setValue(-1);
    }
    
    public synchronized void logOutgoingSMS(String receiver){
        ChannelManager.INSTANCE.getChannel(6).setValue(-1);
    }
    
    public void logGPRSError(){
        // Threshold 1 with value 0 forces a fault regardless of any earlier threshold.
        ChannelManager.INSTANCE.getChannel(2).setThreshold(1);
        ChannelManager.INSTANCE.getChannel(2).setValue(0);	
    }
    
    public void run(){
        boolean finished = false;
        int flashAvailable=0;
        int ramAvailable=0;
        int signalStrength=0;
        boolean error=false;
        while(!finished){
            error=false;
            signalStrength = NetManager.INSTANCE.getSignalStrength();
            Channel ch = ChannelManager.INSTANCE.getChannel(1);
            ch.setThreshold(ConfigurationManager.INSTANCE.getIntegerValue("DL1Thr"));
            ch.setValue(signalStrength);
            error |= (ch.onError()); 
            
            ramAvailable = getFreeRAM();
            ch = ChannelManager.INSTANCE.getChannel(3);
            final int ramThreshold = ConfigurationManager.INSTANCE.getIntegerValue("DL3Thr");
            ch.setThreshold(ramThreshold);
            // If RAM memory is low take the value again before a fault is recorded
            if(ramAvailable < ramThreshold){
                ramAvailable = getFreeRAM();
            }
            ch.setValue(ramAvailable);
            error |= ch.onError();
            
            flashAvailable=getFreeFlash();
            				
            Logger.debug("RamAvailable = " + ramAvailable + ", FlashAvailable = " + flashAvailable + ", SignalStrength = " + signalStrength);
            try{
                // Interruption during the sleep is the only way the loop ends.
                Thread.sleep(SLEEP_TIME_MILLIS);
            }catch(InterruptedException e){ finished = true; }
        }
    }
}

/*
 * Creates the eight channels, each bound to its own storage file on drive a: and loaded from it
 * when constructed, and offers 1-based lookup plus bulk save and heal.
 */
package com.siemens.sis.sde.wcm.datalogger;

import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;

public class ChannelManager {
    private static final String STORAGE_FILE_LOCATION = "file:///a:/";
    public static ChannelManager INSTANCE;
    /**
     * Static, so constructing a second manager replaces the channels seen through every instance.
     */
    private static Channel[] channelList;
    
    public ChannelManager(){        
        channelList = new Channel[8];        
        channelList[0] = new Channel((byte)0x01, STORAGE_FILE_LOCATION + "Chan1.dat");
        channelList[1] = new Channel((byte)0x02, STORAGE_FILE_LOCATION + "Chan2.dat");
        channelList[2] = new Channel((byte)0x03, STORAGE_FILE_LOCATION + "Chan3.dat");
        channelList[3] = new Channel((byte)0x04, STORAGE_FILE_LOCATION + "Chan4.dat");
        channelList[4] = new Channel((byte)0x05, STORAGE_FILE_LOCATION + "Chan5.dat");
        channelList[5] = new Channel((byte)0x06, STORAGE_FILE_LOCATION + "Chan6.dat");
        channelList[6] = new Channel((byte)0x07, STORAGE_FILE_LOCATION + "Chan7.dat");
        channelList[7] = new Channel((byte)0x08, STORAGE_FILE_LOCATION + "Chan8.dat");
    }
    public Channel getChannel(final int id){
        // Ids run from 1 to 8; 0 or 9 throw ArrayIndexOutOfBoundsException.
        return channelList[id-1];
    }
    
    public void saveChannelData(){
        for(int i = 0; i<channelList.length; i++){
            try{
                // A failure on one channel is logged and the loop continues with the remaining
                // channels.
                channelList[i].save();
            }catch(IOException e){Logger.error("Channel " + (i+1) + " could not be stored!");}
        }
    }
    
    public void healAll(){
        for(int i = 0; i<channelList.length; i++){
            // Clears memory only; the files keep the old history until saveChannelData runs.
            channelList[i].heal();
            Logger.debug("All alarms cleared");
        }
    }
}

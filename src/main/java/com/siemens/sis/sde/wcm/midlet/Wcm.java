package com.siemens.sis.sde.wcm.midlet;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandListener;
import com.siemens.sis.sde.wcm.command.ehs6.EHS6ComEHS6Start;
import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.datalogger.ChannelManager;
import com.siemens.sis.sde.wcm.datalogger.DataLogger;
import com.siemens.sis.sde.wcm.ehs6.EHS6Connector;
import com.siemens.sis.sde.wcm.mcu.MCUConnector;
import com.siemens.sis.sde.wcm.net.SignalQualitySupervisor;
import com.siemens.sis.sde.wcm.sim.SIMManager;
import com.siemens.sis.sde.wcm.sms.SMSManager;
import com.siemens.sis.sde.wcm.tracer.FFSLogger;
import com.siemens.sis.sde.wcm.tracer.Logger;
import com.siemens.sis.sde.wcm.util.ClockUtils;
import com.siemens.sis.sde.wcm.util.backupfile.BackupFile;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Class controlling the start and stop of the WCM midlet.
 */
public class Wcm extends MIDlet {

	/** Number of seconds waiting for the service mode test */
	public static final byte SERVICE_MODE_DELAY_SEC = 3;
	
	/** Initial state of the midlet */
 	public static final byte STATE_RESTART = 0;
	
 	/** State where the midlet is stopped */
 	public static final byte STATE_STOP    = 1;
 	
 	/** State when the midlet is running */
	public static final byte STATE_RUN     = 2;

    /** Here is saved the reference to the main application class */
	public static Wcm      instance        = null;

	/** Saves the run state, by default is used {@value #STATE_STOP} */
	private volatile byte  runState        = STATE_STOP;

	/** Shows if the service mode is activated or not */
	private volatile boolean serviceModeEnabled = false;
	
	/** Filename of the file, which contains all the configuration settings */
	private static final String CONFIG_FILE_URL = "file:///a:/EHS6.ini";


	public Wcm() {
		/* save the application reference */
		instance = this;
	}

    /**
     * Start method of the midlet
     * 
     * @throws MIDletStateChangeException If the startApp method fails
     */    
	public void startApp() throws MIDletStateChangeException {
		
		/* get the current log settings from the application properties */
		String levelDebug = getAppProperty("MAG8000-Debug-Level");
		String logOutput = getAppProperty("MAG8000-Log-Output");
		String ver = getAppProperty("MIDlet-Version");
		
		/* set the run state after */
		runState = STATE_RESTART;

		/* Initialize the EHS6 connector */
		EHS6Connector.INSTANCE.init();
		
		/* Check if service mode should be enabled */
		checkServiceMode();
		if(serviceModeEnabled){
			/* Change to the idle state */
			setRunState(STATE_STOP);
			return;
		}
		
		ConfigurationManager.INSTANCE = new ConfigurationManager();	/* very first creation	*/

        ChannelManager.INSTANCE = new ChannelManager();

        /* handle the log settings */
		if(levelDebug!=null){
			Logger.setLevel(levelDebug);
		}

		if(logOutput!=null){
			Logger.setOutput(logOutput);
		}
		
        FFSLogger.init();                   /* setting of logging parameters	*/
        
		Thread mcuCon = new Thread(MCUConnector.INSTANCE);
		mcuCon.start();

		Thread dataLog = new Thread(DataLogger.INSTANCE);
		dataLog.start();

		/* log version */
		Logger.debug("Version: "+ BuildSVNInfo.revisionNumber  + " Revision: " + ver + " Build time: " + BuildSVNInfo.timeStamp);

		/* forward version number */
		ConfigurationManager.INSTANCE.setSoftwareRevisionNumber(ver);

		/* check temp folder (create it if not exists) */
		ConfigurationManager.INSTANCE.checkTempFolder();
		boolean defaultPin = ConfigurationManager.INSTANCE.isDefaultSimPin();
		
        /* dump the configuration */
        ConfigurationManager.INSTANCE.dump();

        /* display the SIM card ID */
        Logger.debug("SIMManager ID = " + SIMManager.INSTANCE.getSIMCardID());

        /* SIM and phonebook management */
        int pinStatus = SIMManager.INSTANCE.getPinStatus();

        if (pinStatus == SIMManager.PIN_REQUIRED) {
        	
            /* PIN required: get the PIN to enter from configuration */
            String pin = ConfigurationManager.INSTANCE.getStringValue("SIM_PIN");
            
            if (pin == null || "".equals(pin)) {
                Logger.error("SIMManager pin required and no pin configured");
                
				(new EHS6ComEHS6Start(defaultPin, false)).send();

                /* stop midlet */
                destroyApp(false);
                return;
                
            } else if (!SIMManager.INSTANCE.enterPin(pin)) {
                if (ConfigurationManager.INSTANCE.isDefaultSimPin()) {
                    Logger.error("SIMManager default pin configured->pin failed for the SIM card installed");
                } else {
                    /* pin was needed and the wrong pin was stored in configuration */
                    ConfigurationManager.INSTANCE.setPin("");
                    Logger.error("SIMManager pin required and wrong pin configured->configured pin deleted");
                }
                
				(new EHS6ComEHS6Start(defaultPin, false)).send();

                /* stop midlet */
                destroyApp(false);
                return;
            }
        
        } else if (pinStatus == SIMManager.READY) {
            Logger.debug("SIMManager Ready");
        } else {
            Logger.error("SIMManager PIN status: " + pinStatus);
            
			(new EHS6ComEHS6Start(defaultPin, false)).send();
            
            /* stop midlet */
            destroyApp(false);
            return;
        }

        SMSManager.INSTANCE.init();

        SignalQualitySupervisor.INSTANCE.init();

        EHS6Connector.INSTANCE.configurePowerMode();
        
        EHS6Connector.INSTANCE.modemInfo();
          
        runState = STATE_RUN;

        /* communicate to the MCU the start process was ended */
		(new EHS6ComEHS6Start(defaultPin, true)).send();
        
        Logger.debug("---------------------------------------------------------------BACKUP CREATION START--------------------------------------------------------");
		/*  Start the file backup  */			
		try {
			BackupFile backupfile= new BackupFile();		
			String sourceFile=CONFIG_FILE_URL;  // specifies the source file
			String destFile="file:///a:/BupEHS6.ini";       // specifies the backup folder and backup file
			backupfile.createBackup(sourceFile, destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}                     

	}

    /**
     * Not used
     */    
	public void pauseApp() {
	}

	/**
	 * Perform all needed actions to destroy the application.
	 * 
	 * @param isUnconditional Shows if the midlet should be destroyed with all the data
	 */
	public void destroyApp(boolean isUnconditional) {
		// set directly: setRunState(STATE_STOP) would call destroyApp a second time
		runState = Wcm.STATE_STOP;

		Logger.info("00.destroyApp() - Stopping midlet(" + isUnconditional + ")");

		/* save channel data */
		if (ChannelManager.INSTANCE != null) {
			ChannelManager.INSTANCE.saveChannelData();
		}

		/* remove temp folder if it was created */
		if (ConfigurationManager.INSTANCE != null) {
			ConfigurationManager.INSTANCE.deleteTempFolder();
		}

		/* clean up the MCUConnector to allow safe restart */
		if (MCUConnector.INSTANCE != null) {
			MCUConnector.INSTANCE.close();
		}

		if (EHS6Connector.INSTANCE != null) {
			EHS6Connector.INSTANCE.close();
		}
		
		FFSLogger.releaseLoggingResources();

		/* flush the buffers */
		System.out.flush();

		/* restore the default module settings */
		resetConfig();

		notifyDestroyed();
	}

    /**
     * Returns if the midlet goes to the shutdown.
     * 
     * @return true if STATE_STOP is and false otherwise
     */	
	public boolean isInShutDownPreparation() {
		if (runState == STATE_STOP) {
			return true;
		}
		return false;
	}
	
    /**
     * This method checks whether the service mode should be enabled or not. For
     * that the user is asked to invoke '+CFUN=1' and a '^SYSSTART' event is
     * waited for within the predefined timeout-interval.
     */
	public void checkServiceMode() {

		/* ATCmd instance. Set the channel that is to be used */
		ATCommand atCmd;

		try {
			atCmd = new ATCommand(false);
			initWcmSettings(atCmd);			
			
			atCmd.addListener(new ATCommandListener() {
				public void RINGChanged(boolean newVal) {
				}
				
				public void DSRChanged(boolean newVal) {
				}
				
				public void DCDChanged(boolean newVal) {
				}
				
				public void CONNChanged(boolean newVal) {
				}
				
				public void ATEvent(String event){
					if (event.indexOf("^SYSSTART")!=-1){
						serviceModeEnabled = true;
						}
				}
			});

			/* ask for +CFUN=1 and wait for the ^SYSSTART event */
			System.out.println("For service mode invoke \"AT+CFUN=1\"["+serviceModeEnabled+"]");
			System.out.flush();
			int counter = SERVICE_MODE_DELAY_SEC;
			while (counter-- > 0) {
				Thread.sleep(1000);
			}
			atCmd.release();
			atCmd = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Reset settings of WCM
     */	
	
	public void resetConfig() {
		/* ATCmd instance. Set the channel that is to be used */
		ATCommand atCmd;
		try {
			atCmd = new ATCommand(false);
			initWcmSettings(atCmd);
			atCmd.release();
			atCmd = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Restore default settings of the WCM
     * 
     * @param atCmd ATCommand instance
     */ 
	public void initWcmSettings(ATCommand atCmd) {
		ClockUtils.pause(2000);
		try {
			atCmd.send("AT^SPOW=1,0,0\r");
			atCmd.send("AT+CFUN=4\r");
			atCmd.send("AT^SCFG=\"Userware/Stdout\",\"null\"\r");
			atCmd.send("AT^SCFG=\"Userware/Autostart\",\"1\"\r");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Set new run state for the midlet
     * 
     * @param _state The new state for the midlet
     */	
	public void setRunState(byte _state) {
		if (_state != runState) {
			runState = _state;
			if (_state == STATE_STOP) {
				destroyApp(false);
			}
		}
	}

}

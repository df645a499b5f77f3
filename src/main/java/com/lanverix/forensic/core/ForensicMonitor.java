/*
 * Keeps one registry of ForensicCreator threads, keyed by forensic id, and starts, replaces or
 * removes them on request. A single instance is created lazily. Creating it, and each later reset,
 * reloads tuning values from two property files into ForensicConstant's mutable fields, empties
 * the registry and starts a new cleanup thread. That thread drops creators whose threads have
 * finished, and recreateForensic waits for this before starting a replacement. Removal asks the
 * creator to stop and deletes the report files.
 */
package com.lanverix.forensic.core;

import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.PropertiesHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public final class ForensicMonitor {

	public static final int NOT_EXIST = 101;
	
	private static ForensicMonitor instance = null;
    /**
     * Read and pruned by the cleanup thread as well as by callers. Hashtable synchronizes each
     * single call.
     */
    private Hashtable<String, ForensicCreator> creators = null;
    private CreatorCleanupThread cleanupThread = null;

    private ForensicMonitor(){
        reset();
    }
    
    public static final ForensicMonitor getInstance(){

        if (instance == null){
            instance = new ForensicMonitor();
        }

        return instance;
        
    }
    
    /**
     * Reloads properties and discards the registry. Every call replaces the cleanup thread.
     */
    public final void reset(){
        loadProperties();
        creators = new Hashtable<String, ForensicCreator>();
        // The previous cleanup thread is interrupted, which ends its loop at its next sleep.
        if (cleanupThread != null) {
            cleanupThread.interrupt();
        }
        cleanupThread = new CreatorCleanupThread();
        cleanupThread.start();
    }
    
    private void loadProperties(){
        
        PropertiesHandler propFRC = null;
        PropertiesHandler propAgg = null;
        
        try {
            
            // A missing key keeps the current value. A value that is not a number throws, gets
            // logged, and stops the keys after it from being read: a bad Number_Of_Log_Per_Batch
            // leaves the creation wait time and the path unchanged.
            propFRC = new PropertiesHandler(ForensicConstant.FRC_PROPERTIES_FILE_NAME);
            propAgg = new PropertiesHandler(ForensicConstant.AGG_PROPERTIES_FILE_NAME);
            
            // Number of log per batch
            if(propFRC.getValue("Number_Of_Log_Per_Batch") != null){
            	ForensicConstant.NUMBER_OF_LOG_PER_BATCH = Integer.parseInt(propFRC.getValue("Number_Of_Log_Per_Batch"));
            	Logger.getLogger(ForensicMonitor.class).debug("Number Of Log Per Batch: " + ForensicConstant.NUMBER_OF_LOG_PER_BATCH);
            }
            
        	// Creation wait time, milliseconds
            if(propFRC.getValue("Creation_Wait_Time") != null){
            	ForensicConstant.CREATION_WAIT_TIME = Integer.parseInt(propFRC.getValue("Creation_Wait_Time"));
            	Logger.getLogger(ForensicMonitor.class).debug("Creation Wait Time: " + ForensicConstant.CREATION_WAIT_TIME);
            }

            // Aggregated syslog file path
            if(propAgg.getValue("Aggregated_Syslog_File_Path") != null){
            	ForensicConstant.AGGREGATED_SYSLOG_FILE_PATH = propAgg.getValue("Aggregated_Syslog_File_Path");
            	Logger.getLogger(ForensicMonitor.class).debug("Aggregated Syslog File Path: " + ForensicConstant.AGGREGATED_SYSLOG_FILE_PATH);
            }
            
        } catch (Exception ex) {
            Logger.getLogger(ForensicMonitor.class).error("Exception occurred while loading properties.", ex);
        }
        
    }

    /**
     * Registers a new creator under the id, replacing any earlier entry, and starts it. If that
     * fails, the id is left unregistered.
     */
    public final void addForensic(Forensic forensic){
        try {
            creators.put(forensic.getId(), new ForensicCreator(forensic));
            startCreator(forensic.getId());
        } catch (Exception e) {
            creators.remove(forensic.getId());
            Logger.getLogger(ForensicMonitor.class).error("Exception occurred while creating forensic [ID: " + forensic.getId() + "].", e);
        }
    }
    
    public final void recreateForensic(Forensic forensic){
        
        try{
            
            // Polls continuously, logging each pass, until the cleanup thread has dropped the
            // entry or the creator reports STOPPED. Only then does it register a fresh creator.
            // With no creator registered, the wait ends at once.
            stopCreator(forensic.getId());
            
            ForensicCreator creator = null;
            Logger.getLogger(ForensicMonitor.class).debug("Recreating forensic [ID: " + forensic.getId() + "].");

            // Wait until the current creator has stopped
            while((creator = creators.get(forensic.getId())) != null  && creator.getStatus() != ForensicCreator.STOPPED){
                Logger.getLogger(ForensicMonitor.class).debug("Recreate forensic [ID: " + forensic.getId() + ", Status: " + creator.getStatus() + "].");
            }
            
            Logger.getLogger(ForensicMonitor.class).debug("Recreate forensic [ID: " + forensic.getId() + "].");
            addForensic(forensic);
            
        }catch(Exception ex){
            Logger.getLogger(ForensicMonitor.class).error("Exception occurred while recreating forensic [ID: " + forensic.getId() + "].", ex);
            creators.remove(forensic.getId());
        }
    }
    
    public final void removeForensic(String forensicId){
        
        Logger.getLogger(ForensicMonitor.class).debug("Removing forensic [ID: " + forensicId + "].");
        
        stopCreator(forensicId);
        // The entry is dropped without waiting. The creator keeps running until it sees REMOVE and
        // then deletes its report again itself.
        creators.remove(forensicId);
        
    }

    private void startCreator(String forensicId){
        ForensicCreator creator = creators.get(forensicId);

        if(creator != null){
            // A fresh creator is TERMINATE, and Thread.start may be called only once per thread.
            if(creator.getStatus() == ForensicCreator.TERMINATE){
                creator.start();
            }
        }
        
    }
    
    private void stopCreator(String forensicId){
        
        ForensicCreator creator = creators.get(forensicId);

        Logger.getLogger(ForensicMonitor.class).debug("Stopping forensic creation [ID: " + forensicId + "].");
        if(creator != null){
            // Only RUN or TERMINATE creators switch to REMOVE. The report files are deleted here
            // whether or not a creator exists.
            creator.requestRemoval();
        }

        ForensicRemover.remove(forensicId);
        
    }
    
    /**
     * Every 500 ms, drops registry entries whose thread has finished. A creator still in
     * TERMINATE has not been started yet and stays. Interruption ends the loop.
     */
    class CreatorCleanupThread extends Thread{
        @Override
        public void run(){
            
            ForensicCreator creator = null;
            
            try{
                
                while(true){
                
                    // Iterate over a copy of the keys so entries can be removed safely
                    for(String id : new ArrayList<String>(creators.keySet())){
                        creator = creators.get(id);

                        // A finished run always sets STOPPED, so a dead thread whose status is not
                        // TERMINATE has completed run.
                        if(creator != null && !creator.isAlive() && creator.getStatus() != ForensicCreator.TERMINATE){
                            creators.remove(id);
                        }
                    }

                    // An interrupt here, or one already pending from reset, throws
                    // InterruptedException and ends the thread.
                    sleep(500);

                }
                
            }catch(InterruptedException ex){
                ;
            }
            
        }
    }
    
}

/*
 * Builds one forensic report on its own thread. It finds the log files for the requested period
 * under each root path's date folders and named subfolders. It reads each file line by line
 * through a filter built from the request's criteria and writes the surviving lines into one entry
 * of a .prc archive. Meanwhile an index properties file records where each page starts, and
 * progress goes to ForensicDAO and to a shared static status table. The volatile status field is
 * the only link to other threads: requestRemoval sets REMOVE, the read loops check it, and run
 * always ends by setting STOPPED. Call start once, while the status is still TERMINATE.
 */
package com.lanverix.forensic.core;

import com.lanverix.constant.common.SharedConstants;
import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.forensic.dao.ForensicDAO;
import com.lanverix.forensic.filter.ForensicFilter;
import com.lanverix.logging.core.Logger;
import com.lanverix.reader.FilterZipReader;
import com.lanverix.reader.index.indexwriter.PropertiesIndexWriter;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.traverse.AggregatedFolderTraverseUtil;
import com.lanverix.util.zip.ZipWriter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class ForensicCreator extends Thread {

    /**
     * Lifecycle: a new creator is TERMINATE. run moves it to RUN, then back to TERMINATE after its
     * pass or to REMOVE on request, to ERROR on failure, and finally to STOPPED.
     */
    public static final int ERROR = -1;
    public static final int RUN = 0;
    public static final int TERMINATE = 2;
    public static final int REMOVE = 3;
    public static final int STOPPED = 4;

    private Forensic forensic;
    private ZipWriter zipWriter;
    private ForensicFilter forensicFilter;
    private FilterZipReader filterZipReader;
    private PropertiesIndexWriter propertiesIndexWriter;

    private volatile int status = TERMINATE;
    
    /**
     * Count of non-empty lines written so far. It numbers the page index and is stored with each
     * progress update.
     */
    private int numberOfLogProcessed = 0;
    private int foldersProcessed = 0;
    /**
     * Lines read from the current file, empty ones included. It is reset for each file, paces the
     * sleeps, and shows whether the file yielded any line at all.
     */
    private int batchLogCount = 0;
    
    /**
     * Shared by all creators. While a run is active, its id maps to {files counted, files read};
     * run's finally block drops the entry.
     */
    public static Hashtable<String, Integer[]> htForensicStatusProcessed = new Hashtable<String, Integer[]>();

    public ForensicCreator() {
        ;
    }

    public ForensicCreator(Forensic forensic) throws Exception {
        this.forensic = forensic;
    }

    /**
     * Order matters: prepareReportFolder deletes any old report for this id before the archive and
     * index are created in the fresh folder. For id 7 the archive is
     * ../FRC/frc_7_report/frc_7_report.prc, holding the single entry frc_7_report.log.
     */
    private void initialize() throws Exception {
        forensicFilter = new ForensicFilter(forensic.getCriteriaImpl());
        filterZipReader = new FilterZipReader();
        String name = "frc_" + forensic.getId() + "_report";
        String destinationFolderName = prepareReportFolder(name);
        zipWriter = new ZipWriter(destinationFolderName + name + ForensicConstant.IN_PROGRESS_FILE_EXTENSION);
        zipWriter.addEntry(name + ForensicConstant.COMPLETED_FILE_EXTENSION);
        propertiesIndexWriter = new PropertiesIndexWriter(destinationFolderName + ForensicConstant.FORENSIC_INDEX_FILE_NAME);
    }

    @Override
    public final void run() {
    	
    	long startTime = 0;
        long endTime = 0;
    	startTime = System.currentTimeMillis();
    	
        Date dateFrom;
        Date dateTo;

        AggregatedFolderTraverseUtil aggregatedFolderTraverseUtil = new AggregatedFolderTraverseUtil();
        ArrayList dateFolders = null;
        Vector folderNameList = null;
        File folder = null;

        int serverLogFilesCount = 0;
        ForensicDAO forensicDAO = null;
        File[] logs;
        
        int totalCountOfLogFiles = 0;
        boolean failed = false;

        try {

            forensicDAO = new ForensicDAO();

            initialize();
            // Until this point the status is still TERMINATE. If initialize fails, the catch block
            // leaves it as ERROR and then sets it to TERMINATE. A removal requested meanwhile is
            // kept.
            synchronized (this) {
                if (getStatus() == ForensicCreator.TERMINATE) {
                    setStatus(ForensicCreator.RUN);
                }
            }
            Logger.getLogger(ForensicCreator.class).debug("Forensic Creator started successfully.");

            // Both ends are floored to their half-hour slot. A period ending at 10:47 therefore
            // still includes the 10:30 file.
            dateFrom = parseRoundedDate(forensic.getDateFrom());
            dateTo = parseRoundedDate(forensic.getDateTo());

            // The body runs once. After the pass the status is either TERMINATE, set by
            // requestTermination, or REMOVE, so the condition fails.
            while (getStatus() == ForensicCreator.RUN) {
                
                // Counting before reading gives the status table and the progress percentage a
                // denominator from the start.
                totalCountOfLogFiles = countFiles(forensic);
                htForensicStatusProcessed.put(forensic.getId(), buildStatus(totalCountOfLogFiles, serverLogFilesCount));

                propertiesIndexWriter
                            .writeIndex(ForensicConstant.FORENSIC_PAGINATION_PREFFIX, String.valueOf(numberOfLogProcessed + 1), String.valueOf(zipWriter.getSize()));

                // Labelled so that a removal can skip the remaining date folders of the current
                // root path.
                outer: for (String rootPath : forensic.getHtPathIp().keySet()) {
                    // The date folders between the two rounded times under root/AGGREGATED_SYSLOG.
                    // Each is searched for one subfolder per name in this root's vector.
                    dateFolders = aggregatedFolderTraverseUtil.getDateFolders(rootPath + File.separator + "AGGREGATED_SYSLOG", dateFrom, dateTo);

                    folderNameList = forensic.getHtPathIp().get(rootPath);

                    for (int dateIndex = 0; dateIndex < dateFolders.size(); dateIndex++) {

                        // Its canonical path supplies the date part of each file's time in
                        // listFilesInRange.
                        String dateFolderName = ((File) (dateFolders.get(dateIndex))).getCanonicalPath();

                        for (int index = 0; index < folderNameList.size(); index++) {

                            folder = new File((File) dateFolders.get(dateIndex), (String) folderNameList.get(index));

                            // Missing folders are skipped and add nothing to the count of files
                            // read.
                            if (folder.exists() && folder.isDirectory()) {
                                logs = this.listFilesInRange(dateFrom, dateTo, folder.listFiles(), dateFolderName);

                                if (logs != null && logs.length > 0) {

                                    for (int iLog = 0; iLog < logs.length; iLog++) {
                                        Logger.getLogger(ForensicCreator.class).debug("minutes: " + logs[iLog].getCanonicalPath());

                                        // The one reader is reopened on each file with the same
                                        // filter, and readLine is drained until it returns null.
                                        filterZipReader.open(forensicFilter, getLogFilePath(logs[iLog]));
                                        
                                        batchLogCount = 0;

                                        String log = null;
                                        while ((log = filterZipReader.readLine()) != null) {
                                        	
                                        	// Control of the creation rate,
                                            // After certain number of load, will sleep for CREATION_WAIT_TIME milliseconds
                                            batchLogCount++;
                                            if (batchLogCount % ForensicConstant.NUMBER_OF_LOG_PER_BATCH == 0) {
                                                sleep(ForensicConstant.CREATION_WAIT_TIME);
                                            }

                                            // Empty lines are neither written nor counted toward
                                            // the page index.
                                            if ("".equals(log)) {
                                                continue;
                                            }
                                            
                                            // A removal is noticed at the next non-empty line, and
                                            // the rest of the file is skipped.
                                            if (this.getStatus() != ForensicCreator.REMOVE) {
                                                numberOfLogProcessed++;
                                                zipWriter.writeBytes(log.getBytes("utf8"));
                                                
                                                if (numberOfLogProcessed % ForensicConstant.FORENSIC_PAGINATION_RANGE == 0) {
                                                    propertiesIndexWriter.writeIndex(
                                                                                ForensicConstant.FORENSIC_PAGINATION_PREFFIX,
                                                                                String.valueOf(numberOfLogProcessed + 1),
                                                                                String.valueOf(zipWriter.getSize()));
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    	
                                    	// Counted once per file, even when a removal cut its
                                    	// reading short.
                                    	serverLogFilesCount++;
                                    	
                                    	// Files can appear after the count was taken. When more
                                    	// have been read than were counted, the count is taken
                                    	// again.
                                    	if(serverLogFilesCount > totalCountOfLogFiles){
                                    	    totalCountOfLogFiles = countFiles(forensic);
                                    	}
                                    	
                                		htForensicStatusProcessed.put(forensic.getId(), buildStatus(totalCountOfLogFiles, serverLogFilesCount));
                                		
                                		// Progress is stored only when the last file produced at
                                		// least one line. If the count has reached the total,
                                		// it is capped at 99, because 100 is reserved for a
                                		// finalized archive.
                                		if (this.batchLogCount > 0){
                                			// The >= test also keeps a zero total out of the
                                			// division below.
                                			if (serverLogFilesCount >= totalCountOfLogFiles) {
                                				forensicDAO.updateProgress(forensic.getId(), 99, numberOfLogProcessed);
                                			} else {
                                				// Integer percentage: 3 files read out of 8 gives
                                				// 300 / 8 = 37.
                                				forensicDAO.updateProgress(forensic.getId(), (serverLogFilesCount * 100) / totalCountOfLogFiles, numberOfLogProcessed);
                                			}
                                		} 
                                    }
                                }
                            }

                            foldersProcessed++;

                            // A removal skips the remaining folder names for this date.
                            if (getStatus() == ForensicCreator.REMOVE) {
                                break;
                            }
                        }

                        // It also skips the remaining dates, moving on to the next root path,
                        // where the same checks cut each step short.
                        if (getStatus() == ForensicCreator.REMOVE) {
                            continue outer;
                        }
                    }
                }

                // A completed pass moves RUN to TERMINATE, which ends the while loop. A REMOVE is
                // left for the finally block.
                if (getStatus() != ForensicCreator.TERMINATE 
                                    && getStatus() != ForensicCreator.REMOVE) {
                    requestTermination();
                }

                // Written after the pass, so the index also records the total line count and the
                // page size that was used.
                propertiesIndexWriter.writeIndex(ForensicConstant.FORENSIC_TOTAL_RECORD_NAME, "", String.valueOf(numberOfLogProcessed));
                propertiesIndexWriter.writeIndex(ForensicConstant.FORENSIC_RANGE_NAME, "", String.valueOf(ForensicConstant.FORENSIC_PAGINATION_RANGE));

            }


        } catch (Exception e) {
            // Any failure, including one in initialize, records progress -1 with zero lines and
            // leaves TERMINATE until finally sets STOPPED.
            Logger.getLogger(ForensicCreator.class).error("Exception occurred while running.", e);
            
            failed = true;
            setStatus(ForensicCreator.ERROR);
            forensicDAO.updateProgress(forensic.getId(), -1, 0);
            requestTermination();
        } finally {
        	
            // The status table entry is dropped whatever the outcome.
            this.removeStatus(forensic.getId());
            
            if (zipWriter != null) {
                try {
                    // The writer must be closed before the archive can be renamed.
                    zipWriter.close();
                    // The progress reaches 100 only after the .prc archive has been renamed to
                    // .zip. A failed run keeps its .prc archive and its -1.
                    if (!failed && finalizeArchive(zipWriter.getFile())) {
                        forensicDAO.updateProgress(forensic.getId(), 100, numberOfLogProcessed);
                    }
                } catch (Exception e) {
                    Logger.getLogger(ForensicCreator.class).error("Exception occurred while closing zip writer.", e);
                    forensicDAO.updateProgress(forensic.getId(), -1, 0);
                }
            }
            
            // A requested removal deletes the report files only after the writer has been closed.
            if (getStatus() == ForensicCreator.REMOVE) {
                ForensicRemover.remove(forensic.getId());
                setStatus(ForensicCreator.STOPPED);
                endTime = System.currentTimeMillis();
                Logger.getLogger(ForensicCreator.class).debug("Total time taken to remove forensic [ID: " + forensic.getId() + "] is " + (endTime - startTime) + "ms.");

            } else {
                setStatus(ForensicCreator.STOPPED);
                endTime = System.currentTimeMillis();
                Logger.getLogger(ForensicCreator.class).debug("Total time taken to stop forensic [ID: " + forensic.getId() + "] is " + (endTime - startTime) + "ms.");
            }

        }

    }

    /**
     * Keeps the files whose slot time lies between from and to, both inclusive, and returns them
     * sorted. It returns null when the folder listing is null or empty, which the caller treats as
     * nothing to read. The date comes from the last ten characters of the date folder path and the
     * time from the file name without .zip, so 1030.zip in that folder parses as that day at
     * 10:30. A name that does not parse throws ParseException, which fails the whole run.
     */
    private File[] listFilesInRange(Date from, Date to, File[] files, String dateFolderPath) throws ParseException {
        ArrayList shortlistedFiles = new ArrayList();
        SimpleDateFormat sdf = new SimpleDateFormat(SharedConstants.DATE_FOLDER_FORMAT + " HHmm");
        Date dateTime = null;

        String baseDate = dateFolderPath.substring(dateFolderPath.length() - 10);
        String fileTime = "";

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {

                fileTime = files[i].getName().replace(ForensicConstant.COMPRESSED_FILE_EXTENSION, "");
                dateTime = sdf.parse(baseDate + " " + fileTime);

                if ((dateTime.compareTo(from) >= 0) && (dateTime.compareTo(to) <= 0)) {
                    shortlistedFiles.add(files[i]);
                }
            }
            // File.listFiles gives no order; the report follows the slot times
            Collections.sort(shortlistedFiles);
            return (File[]) shortlistedFiles.toArray(new File[shortlistedFiles.size()]);
        } else {
            return null;
        }
    }

    /**
     * Parses a DATE_TIME_FORMAT string and floors it to the start of its 30-minute slot with
     * seconds zeroed. For example, 10:12:40 gives 10:00:00 and 10:47:15 gives 10:30:00. A
     * malformed string throws ParseException.
     */
    private Date parseRoundedDate(String dateTimeStr) throws ParseException {
        SimpleDateFormat sdfDate = new SimpleDateFormat(ForensicConstant.DATE_TIME_FORMAT);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdfDate.parse(dateTimeStr));
        int min = cal.get(Calendar.MINUTE);

        if ((min >= 0) && (min <= (ForensicConstant.AGGREGATED_SYSLOG_TIME_RANGE - 1))) {
            cal.set(Calendar.MINUTE, 0);
        } else if ((min >= ForensicConstant.AGGREGATED_SYSLOG_TIME_RANGE) && (min <= 59)) {
            cal.set(Calendar.MINUTE, ForensicConstant.AGGREGATED_SYSLOG_TIME_RANGE);
        }
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Called from other threads. Only RUN or TERMINATE become REMOVE, so an ERROR or STOPPED
     * creator is left alone. It shares the lock with the RUN switch in run, so a removal requested
     * before the thread starts is kept: the thread then makes no pass and deletes the report in
     * its finally block.
     */
    public final synchronized void requestRemoval() {
        Logger.getLogger(ForensicCreator.class).debug("Removing forensic [ID: " + forensic.getId() + "].");

        try {
            if (this.getStatus() == ForensicCreator.RUN || this.getStatus() == ForensicCreator.TERMINATE) {
                setStatus(ForensicCreator.REMOVE);
            }
        } catch (Exception e) {
            Logger.getLogger(ForensicCreator.class).error("Exception occurred when removing forensic: " + forensic.getId(), e);
        }
    }

    /**
     * Moves RUN or ERROR to TERMINATE. Any other status, REMOVE included, is kept.
     */
    private synchronized void requestTermination() {
        Logger.getLogger(ForensicCreator.class).debug("Terminating forensic [ID: " + forensic.getId() + "].");

        try {
            if (this.getStatus() == ForensicCreator.RUN || this.getStatus() == ForensicCreator.ERROR) {
                setStatus(ForensicCreator.TERMINATE);
            }
        } catch (Exception e) {
            Logger.getLogger(ForensicCreator.class).error("Exception occurred while terminating forensic [ID: " + forensic.getId() + "].", e);
        }
    }

    public final int getStatus() {
        return this.status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    public final int getNumberOfLogProcessed() {

        return this.numberOfLogProcessed;
    }

    /**
     * Deletes any previous report for this id, trying up to 60 times with 10 s between attempts.
     * It then makes sure the folder and its index file exist and returns the folder path ending in
     * a separator. If every attempt fails it throws IOException, which run turns into ERROR.
     */
    private String prepareReportFolder(String name) throws Exception {

        boolean delfolderSuccess = false;

        StringBuffer destinationPath = new StringBuffer();

        destinationPath.append(ForensicConstant.FORENSIC_FILE_PATH);
        destinationPath.append(name);
        destinationPath.append(File.separator);

        // To remove folder
        for (int i = 0; i < ForensicConstant.FILE_REMOVAL_RETRY_LIMIT; i++) {
            delfolderSuccess = ForensicRemover.remove(forensic.getId());

            if (delfolderSuccess) {
                break;
            } else {
                Logger.getLogger(ForensicCreator.class).warn("ForensicCreator: Failed to remove, Retry again. ");
                sleep(ForensicConstant.FILE_REMOVAL_WAIT_TIME);
            }

        }

        if (!delfolderSuccess) {
            throw new IOException("Failed to remove old forensic report. " + name);
        } else {

            FileUtil.ensureFolderExist(destinationPath.toString());
            FileUtil.ensureFileExist(destinationPath.toString() + ForensicConstant.FORENSIC_INDEX_FILE_NAME);

            return destinationPath.toString();
        }
    }

    /**
     * Appends the entry name to the archive's canonical path. The entry name is the file name up
     * to its first dot plus .log, so .../1030.zip gives .../1030.zip/1030.log.
     */
    private String getLogFilePath(File logFile) throws IOException {
        String fileName = logFile.getName();
        return logFile.getCanonicalPath() + File.separator + fileName.substring(0, fileName.indexOf(".")) + ForensicConstant.COMPLETED_FILE_EXTENSION;
    }

    /**
     * Renames the .prc archive to .zip, trying three times in a row without waiting. It returns
     * false when all three fail, and run then records no 100.
     */
    private boolean finalizeArchive(File inProgressArchive) {
        boolean isZipCompleted = false;

        for (int i = 0; i < ForensicConstant.FILE_RENAME_RETRY_LIMIT; i++) {
            if (FileUtil.changeFileExtension(inProgressArchive, ForensicConstant.IN_PROGRESS_FILE_EXTENSION, ForensicConstant.COMPRESSED_FILE_EXTENSION)) {
                isZipCompleted = true;
                break;
            }
        }

        return isZipCompleted;

    }

    /**
     * Walks the same roots, date folders and names as run. It counts every entry in each existing
     * folder, without the time filter that listFilesInRange applies.
     */
    private int countFiles(Forensic forensic) throws Exception {

        AggregatedFolderTraverseUtil aggregatedFolderTraverseUtil = new AggregatedFolderTraverseUtil();
        ArrayList dateFolders = null;
        Vector folderNameList = null;
        File folder = null;

        int totalSize = 0;
        Date dateFrom = null;
        Date dateTo = null;

        dateFrom = parseRoundedDate(forensic.getDateFrom());
        dateTo = parseRoundedDate(forensic.getDateTo());

        for (String rootPath : forensic.getHtPathIp().keySet()) {
            dateFolders = aggregatedFolderTraverseUtil.getDateFolders(rootPath + File.separator + "AGGREGATED_SYSLOG", dateFrom, dateTo);

            folderNameList = forensic.getHtPathIp().get(rootPath);

            for (int dateIndex = 0; dateIndex < dateFolders.size(); dateIndex++) {

                String dateFolderName = ((File) (dateFolders.get(dateIndex))).getCanonicalPath();

                for (int index = 0; index < folderNameList.size(); index++) {
                    folder = new File((File) dateFolders.get(dateIndex), (String) folderNameList.get(index));

                    if (folder.exists() && folder.isDirectory()) {
                        totalSize += folder.listFiles().length;
                    }
                }
            }
        }

        return totalSize;

    }
    
    private void removeStatus(String forensicId) {
    	 if (htForensicStatusProcessed.containsKey(forensicId)) {
             htForensicStatusProcessed.remove(forensicId);
         }
    }
    
    /**
     * Index 0 holds the total and index 1 the files read, so three of eight is {8, 3}.
     */
    private Integer[] buildStatus(int totalCount, int currentCount){
        Integer[] returnStatus = new Integer[2];

        returnStatus[0] = totalCount;
        returnStatus[1] = currentCount;

        return returnStatus;
    }
    

}

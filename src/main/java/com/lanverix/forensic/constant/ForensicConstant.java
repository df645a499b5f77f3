/*
 * Paths, file extensions, index keys and tuning limits for building forensic reports. Most fields
 * are constants, but ForensicMonitor overwrites NUMBER_OF_LOG_PER_BATCH, CREATION_WAIT_TIME and
 * AGGREGATED_SYSLOG_FILE_PATH from property files.
 */
package com.lanverix.forensic.constant;

import java.io.File;

public final class ForensicConstant {
    
    public static final String FRC_PROPERTIES_FILE_NAME = "forensic.properties";
    public static final String AGG_PROPERTIES_FILE_NAME = "aggregator.properties";
    public static final String FORENSIC_FILE_PATH = ".." + File.separator + "FRC" + File.separator;
    /**
     * Slot length in minutes. ForensicCreator rounds request times down to minute 0 or 30 of the
     * hour.
     */
    public static final int AGGREGATED_SYSLOG_TIME_RANGE = 30;
    public static String AGGREGATED_SYSLOG_FILE_PATH = ".." + File.separator + "AGGREGATED_SYSLOG" + File.separator;
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String IN_PROGRESS_FILE_EXTENSION = ".prc";
    public static final String COMPRESSED_FILE_EXTENSION = ".zip";
    public static final String COMPLETED_FILE_EXTENSION = ".log";
    /**
     * Used with FILE_REMOVAL_WAIT_TIME: 60 tries at 10000 ms apart, so an old report gets about
     * ten minutes to go away.
     */
    public static final int FILE_REMOVAL_RETRY_LIMIT = 60;
    public static final int FILE_RENAME_RETRY_LIMIT = 3;
    /**
     * One page index entry is written for every this many lines written.
     */
    public static int FORENSIC_PAGINATION_RANGE = 100;
    public static int NUMBER_OF_LOG_PER_BATCH = 500;
    public static int CREATION_WAIT_TIME = 200;
    public static final int FILE_REMOVAL_WAIT_TIME = 10000;
    public static final String FORENSIC_INDEX_FILE_NAME = "idx.properties";
    public static final String FORENSIC_PAGINATION_PREFFIX = "LINE";
    public static final String FORENSIC_TOTAL_RECORD_NAME = "IDX_TOTAL";
    public static final String FORENSIC_RANGE_NAME = "IDX_RANGE";

}

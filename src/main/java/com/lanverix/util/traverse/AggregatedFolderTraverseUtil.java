package com.lanverix.util.traverse;

import com.lanverix.constant.common.SharedConstants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Walks the date folders of an AGGREGATED_SYSLOG directory.
 * 
 *         <pre>
 * Usage: 
 *     ArrayList dateFolders = new AggregatedFolderTraverseUtil().getDateFolders(path, from, to);
 * </pre>
 */
public final class AggregatedFolderTraverseUtil {

    /**
     * Folders directly under aggregatedPath named as a day (SharedConstants.DATE_FOLDER_FORMAT)
     * from the day of <code>from</code> to the day of <code>to</code>, both included, in date
     * order. Other entries are passed over; a missing aggregatedPath gives an empty list.
     */
    public final ArrayList<File> getDateFolders(String aggregatedPath, Date from, Date to) {
        ArrayList<File> dateFolders = new ArrayList<File>();
        // SimpleDateFormat is not thread-safe, so each call builds its own.
        SimpleDateFormat sdf = new SimpleDateFormat(SharedConstants.DATE_FOLDER_FORMAT);
        // From and to are cut to their day, e.g. 2020-01-01 23:10 gives 2020-01-01, so the whole
        // first and last day are included.
        String dayFrom = sdf.format(from);
        String dayTo = sdf.format(to);
        File[] files = new File(aggregatedPath).listFiles();

        if (files == null) {
            return dateFolders;
        }
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();

            // Names in this format sort as their dates do
            if (files[i].isDirectory() && isDay(sdf, name)
                    && name.compareTo(dayFrom) >= 0 && name.compareTo(dayTo) <= 0) {
                dateFolders.add(files[i]);
            }
        }
        // listFiles has no set order. File sorts by path, which within one folder is by name and
        // so by date.
        Collections.sort(dateFolders);
        return dateFolders;
    }

    private boolean isDay(SimpleDateFormat sdf, String name) {
        try {
            // The round trip rejects names the lenient parser accepts, such as 2020-1-2 or
            // 2020-01-32.
            return sdf.format(sdf.parse(name)).equals(name);
        } catch (ParseException pe) {
            return false;
        }
    }

}

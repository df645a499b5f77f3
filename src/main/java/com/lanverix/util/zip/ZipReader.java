package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an entry of an archive line by line. The entry is addressed as a path through the
 * archive, e.g. .../frc_7_report.zip/frc_7_report.log. Failures are logged, and read() then
 * returns null.
 * 
 *         <pre>
 * Usage: 
 *     zipReader.initRead(path);
 *     zipReader.skip(offset);
 *     while ((line = zipReader.read()) != null) { ... }
 *     zipReader.closeRead();
 * </pre>
 */
public class ZipReader {

    private ZipFile zipFile = null;
    private InputStream in = null;

    /**
     * Opens the entry; the path is the archive's path, a separator and the entry's name.
     * 
     * @return false when the entry cannot be opened
     */
    public boolean initRead(String path) {
        // The path is split at its last separator: the parent is the archive file and the last
        // name is the entry.
        File entryPath = new File(path);

        try {
            zipFile = new ZipFile(entryPath.getParentFile());
            ZipEntry entry = zipFile.getEntry(entryPath.getName());

            if (entry == null) {
                throw new IOException("No entry " + entryPath.getName() + " in " + entryPath.getParent());
            }
            in = new BufferedInputStream(zipFile.getInputStream(entry));
            return true;
        } catch (IOException ioe) {
            Logger.getLogger(ZipReader.class).error("Exception occurred while opening " + path, ioe);
            // This releases an archive that was opened before the entry proved missing.
            closeRead();
            return false;
        }
    }

    /**
     * @return the next line without its terminator, decoded as UTF-8, or null at the end
     */
    public String read() {
        if (in == null) {
            return null;
        }
        // Bytes are collected and decoded together, so multi-byte UTF-8 characters are never
        // split.
        ByteArrayOutputStream line = new ByteArrayOutputStream();

        try {
            int b = in.read();

            // End of stream before any byte means no more lines. A last line without "\n" is still
            // returned.
            if (b == -1) {
                return null;
            }
            // Only "\n" ends a line; a "\r" before it stays in the text.
            while (b != -1 && b != '\n') {
                line.write(b);
                b = in.read();
            }
            return line.toString("UTF-8");
        } catch (IOException ioe) {
            Logger.getLogger(ZipReader.class).error("Exception occurred while reading.", ioe);
            closeRead();
            return null;
        }
    }

    /**
     * Skips that many bytes of the uncompressed entry.
     */
    public void skip(long bytes) {
        // The count is in uncompressed bytes, as the entry stream delivers them.
        try {
            while (in != null && bytes > 0) {
                long skipped = in.skip(bytes);

                // skip can return 0 before the end. The loop stops then rather than spin, so fewer
                // bytes may be skipped.
                if (skipped <= 0) {
                    break;
                }
                bytes -= skipped;
            }
        } catch (IOException ioe) {
            Logger.getLogger(ZipReader.class).error("Exception occurred while skipping.", ioe);
            closeRead();
        }
    }

    public void closeRead() {
        try {
            // Closing the ZipFile also closes the streams it opened, so in is only dropped.
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException ioe) {
            Logger.getLogger(ZipReader.class).error("Exception occurred while closing.", ioe);
        } finally {
            // Both fields are cleared in every case, so read() then returns null and closeRead can
            // be called again.
            zipFile = null;
            in = null;
        }
    }

}

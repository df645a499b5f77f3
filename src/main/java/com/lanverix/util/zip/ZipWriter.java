package com.lanverix.util.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an archive entry by entry.
 * 
 *         <pre>
 * Usage: 
 *     ZipWriter zipWriter = new ZipWriter("frc_7_report.prc");
 *     zipWriter.addEntry("frc_7_report.log");
 *     zipWriter.writeBytes(bytes);
 *     zipWriter.close();
 * </pre>
 */
public final class ZipWriter {

    private File file = null;
    private ZipOutputStream out = null;
    private long size = 0;

    public ZipWriter(String path) throws IOException {
        file = new File(path);
        out = new ZipOutputStream(new FileOutputStream(file));
    }

    public final void addEntry(String name) throws IOException {
        // putNextEntry closes the previous entry, so entries are written one after another.
        out.putNextEntry(new ZipEntry(name));
    }

    public final void writeBytes(byte[] bytes) throws IOException {
        out.write(bytes);
        // Bytes are counted before compression; the file on disk can be smaller.
        size += bytes.length;
    }

    /**
     * @return the number of uncompressed bytes written so far
     */
    public final long getSize() {
        return size;
    }

    public final File getFile() {
        return file;
    }

    public final void close() throws IOException {
        // This finishes the last entry and writes the archive directory; without it the file is no
        // readable archive.
        out.close();
    }

}

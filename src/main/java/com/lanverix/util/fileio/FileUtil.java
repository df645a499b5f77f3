package com.lanverix.util.fileio;

import java.io.File;
import java.io.IOException;

/**
 * File and folder helpers.
 */
public final class FileUtil {

    private FileUtil() {}

    public static final boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the folder with everything in it.
     * 
     * @return true when the folder is gone
     */
    public static final boolean removeDirectory(File dir) {
        // listFiles gives null for a missing path or a plain file; then only dir itself is
        // deleted.
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Subfolders are emptied first, since File.delete removes only empty folders.
                    removeDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        dir.delete();
        // Failed deletes inside are not reported; the result checks only the top folder.
        return !dir.exists();
    }

    /**
     * Creates the folder and its parents when missing.
     */
    public static final void ensureFolderExist(String path) {
        // An existing folder is left as it is.
        new File(path).mkdirs();
    }

    /**
     * Creates an empty file when missing.
     */
    public static final void ensureFileExist(String path) throws IOException {
        // An existing file is left untouched.
        new File(path).createNewFile();
    }

    /**
     * Renames a file whose name ends with <code>from</code> to the same name ending with
     * <code>to</code>, e.g. frc_7_report.prc to frc_7_report.zip.
     * 
     * @return true on success
     */
    public static final boolean changeFileExtension(File file, String from, String to) {
        String name = file.getName();

        if (!name.endsWith(from)) {
            return false;
        }
        // E.g. "a.prc" with from ".prc" and to ".zip" becomes "a.zip" in the same folder. renameTo
        // gives false when the rename fails.
        return file.renameTo(new File(file.getParentFile(), name.substring(0, name.length() - from.length()) + to));
    }

}

package com.fennonor.car.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files on the external storage, in the app's own folder.
 */
public class FileUtils {

    private final String sdPath;

    public FileUtils() {
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CarGenius" + File.separator;
    }

    /**
     * Creates (or reuses) the named file in the app's folder, creating the folder as needed.
     */
    public File creatSDFile(String fileName) throws IOException {
        File dir = new File(sdPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}

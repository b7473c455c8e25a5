/*
 * Keeps a scratch file named cache.dat in the app cache directory, recreated empty on
 * construction, with one output and one input stream open on it together. Writes append at the
 * write position while reads continue from the read stream's own position, so bytes written
 * earlier come back in order; close shuts both streams.
 */
package com.jalvodex.net.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Storage {

    private String path;
    private File file;
    private FileOutputStream fos;
    private FileInputStream fis;
    private Context context;

    public Storage(Context context) throws IOException {
        this.context = context;
        // file first holds the cache directory, then createFile replaces it with the cache.dat
        // file itself.
        file = context.getCacheDir();
        path = file.getAbsolutePath() + File.separator + "cache.dat";
        createFile();
    }

    private void createFile() throws IOException {
        file = new File(path);
        if (file.exists()) {
            // Any data left by an earlier instance is discarded before the new empty file is
            // created.
            file.delete();
        }
        file.createNewFile();
        fos = new FileOutputStream(file);
        fis = new FileInputStream(file);
    }

    public void writeData(byte[] buffer, int len) throws IOException {
        fos.write(buffer, 0, len);
        fos.flush();
    }

    public boolean isExists() {
        return file.exists();
    }

    /**
     * May return -1 when the reader has caught up with everything written so far.
     */
    public int readData(byte[] buffer) throws IOException {
        return fis.read(buffer);
    }

    public int readData(byte[] buffer, int sPos, int ePos) throws IOException {
        // The third argument is the maximum byte count to read, stored starting at index sPos.
        return fis.read(buffer, sPos, ePos);
    }

    public long getSize() {
        return file.length();
    }

    public void close() throws IOException {
        fis.close();
        fos.close();
    }

}

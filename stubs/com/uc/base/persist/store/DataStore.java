// Stand-in for UC's persistence store (not available): one file per category and key under the
// store's folder, written whole through a temporary file.
package com.uc.base.persist.store;

import com.uc.base.persist.data.DataObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DataStore {
    private final File dir;

    DataStore(File dir) {
        this.dir = dir;
    }

    /** False when nothing is saved under the key or the saved bytes do not parse into target. */
    public synchronized boolean load(String category, String key, DataObject target) {
        File file = new File(new File(dir, category), key);
        if (!file.isFile()) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return target.deserialize(data);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean save(String category, String key, byte[] data) {
        File folder = new File(dir, category);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File temp = new File(folder, key + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(new File(folder, key));
    }
}

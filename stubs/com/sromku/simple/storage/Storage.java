// Stands in for android-simple-storage's Storage: text files under one root folder; a null folder name is the root itself.
package com.sromku.simple.storage;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Storage {

    private static final String TAG = "Storage";
    private final File mRoot;

    Storage(File root) {
        mRoot = root;
    }

    private File file(String directoryName, String fileName) {
        return new File(directoryName == null ? mRoot : new File(mRoot, directoryName), fileName);
    }

    /** Writes the file anew with the content; false when it can't be written. */
    public boolean createFile(String directoryName, String fileName, String content) {
        return write(directoryName, fileName, content, false);
    }

    /** Adds the content as one more line at the end of the file. */
    public boolean appendFile(String directoryName, String fileName, String content) {
        return write(directoryName, fileName, content + "\n", true);
    }

    private boolean write(String directoryName, String fileName, String content, boolean append) {
        File file = file(directoryName, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writing " + file, e);
            return false;
        }
    }

    public boolean isFileExist(String directoryName, String fileName) {
        return file(directoryName, fileName).isFile();
    }

    /** The file's text, or null when it can't be read. */
    public String readTextFile(String directoryName, String fileName) {
        try {
            return new String(Files.readAllBytes(file(directoryName, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "reading " + fileName, e);
            return null;
        }
    }

    public boolean deleteFile(String directoryName, String fileName) {
        return file(directoryName, fileName).delete();
    }
}

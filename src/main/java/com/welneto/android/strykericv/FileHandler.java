/*
 * Copies a named asset into the app's internal files directory under the same name and gives
 * access to that copy. The target File is fixed at construction, and the methods exists, copyFile,
 * deleteFile and getFile all work on it.
 */
package com.welneto.android.strykericv;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {
    private String filename;
    private Context context;
    private File fileObject;

    public FileHandler(Context context, String filename) {
        this.context = context;
        this.filename = filename;
        fileObject = new File(context.getFilesDir(), filename);
    }

    public boolean exists() {
        return fileObject.exists();
    }

    /**
     * Copies the asset over any existing file. Errors are printed, not thrown, and leave no file.
     */
    public void copyFile() {
        AssetManager assetManager = context.getAssets();

        // FileOutputStream truncates any existing file before writing. Both streams are closed
        // automatically when the block ends.
        try (InputStream in = assetManager.open(filename);
             OutputStream out = new FileOutputStream(fileObject)) {
            copy(in, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            fileObject.delete();
        }
    }

    public void deleteFile() {
        fileObject.delete();
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        // Uses a 64 KiB buffer. read returns -1 at end of stream, and only the bytes actually read
        // are written, so the last partial chunk is copied exactly.
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public File getFile() { return this.fileObject; }
}

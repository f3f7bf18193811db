package com.quavazo.mynews360.logic;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The app-wide disc cache: its root directory, and downloaded responses stored by key (e.g. a url).
 */
public class DiscCacherBase {

    private static final String TAG = ":DiscCacher:";
    private static File _cacheDir;

    public static void initialize(Context context) {
        Utils.setContext(context);
        _cacheDir = context.getCacheDir();
    }

    public static File getAppWideCacheDirectory() {
        return _cacheDir;
    }

    private static File fileFor(String key) throws Exception {
        StringBuilder name = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
            name.append(String.format("%02x", b));
        }
        return new File(new File(_cacheDir, "responses"), name.toString());
    }

    /** The bytes stored under key, or null when there are none. */
    public static byte[] read(String key) {
        try {
            File f = fileFor(key);
            if (!f.isFile()) return null;
            try (InputStream in = new FileInputStream(f)) {
                return Download.readAll(in);
            }
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to read cache: " + e.getMessage(), false);
            return null;
        }
    }

    public static void write(String key, byte[] data) {
        try {
            File f = fileFor(key);
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to write cache: " + e.getMessage(), false);
        }
    }
}

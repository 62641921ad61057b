/*
 * Static helpers for text files in the app's private files directory and for bitmaps. init stores
 * the application context, and readFile and writeFile resolve file names against its files
 * directory, so init must run before either of them. Text is read and written as UTF-8. Both file
 * helpers print an IOException and swallow it.
 */
package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small file and bitmap helpers of the bridge. Files live in the app's files folder, so init must
 * run with the application first.
 */
public class Util {
    /**
     * Holds the application context rather than the caller's, so this static field keeps no
     * activity alive.
     */
    private static Context _ct;

    public static void init(Context context) {
        _ct = context.getApplicationContext();
    }

    /** The file's text, or null when it doesn't exist. */
    public static String readFile(String fileName) {
        File file = new File(_ct.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length, and the loop repeats because one read may
            // fill only part of it.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(String fileName, String content) {
        // Opening the stream creates the file or truncates an existing one, so the new content
        // replaces what was there.
        try (FileOutputStream out = new FileOutputStream(new File(_ct.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap createBitmapWithFilePath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // After recycle the bitmap can no longer be used; the PNG bytes are already in out.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}

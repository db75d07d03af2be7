/*
 * Turns a file's bytes or a bitmap into single-line Base64 text. It returns null for a null
 * argument and, for a file, on any IOException, which is logged.
 */
package com.ixvavia.cf.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//NO_WRAP: 结果要放进 javascript: 字符串,不能有换行
public class Base64Util {
    public static String imageToBase64(String path) {
        if (path == null) {
            return null;
        }
        // try-with-resources closes the file even when read throws.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end and may fill less than the buffer, so only n bytes are
            // copied; a 20000-byte file comes in reads of 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtils.d("imageToBase64: " + e);
            return null;
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always re-encodes as JPEG at quality 100, whatever the bitmap came from; JPEG keeps no
        // alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

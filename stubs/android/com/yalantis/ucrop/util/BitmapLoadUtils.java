// Stands in for uCrop's BitmapLoadUtils: the power-of-two sample size that fits an image into a target size, and a quiet close.
package com.yalantis.ucrop.util;

import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.IOException;

public final class BitmapLoadUtils {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return size;
        while (options.outWidth / size > reqWidth || options.outHeight / size > reqHeight) size *= 2;
        return size;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

package com.ixmenia.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Each method returns a new bitmap, so its caller may recycle the input.
 */
public class BitmapUtils {

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return draw(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), width, height);
    }

    /** A square of the given width, from the middle of the bitmap. */
    public static Bitmap toThumbnail(Bitmap bitmap, int width) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2, y = (bitmap.getHeight() - side) / 2;
        return draw(bitmap, new Rect(x, y, x + side, y + side), width, width);
    }

    /** The source area of the bitmap, drawn into a new bitmap of the given size. */
    public static Bitmap draw(Bitmap bitmap, Rect source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, source, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}

package com.ixmenia.sdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A lookup table is a 512x512 image of 8x8 tiles of 64x64: the tile index is the blue level, x in
 * a tile the red level and y the green level, each of 64 levels.
 */
public class LutFilterApplier {

    public static Bitmap apply(Context context, Bitmap bitmap, int lutDrawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap lut = BitmapFactory.decodeResource(context.getResources(), lutDrawableId, options);
        int[] table = new int[512 * 512];
        lut.getPixels(table, 0, 512, 0, 0, 512, 512);

        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 18) & 63, g = (c >> 10) & 63, b = (c >> 2) & 63;
            int t = table[(b / 8 * 64 + g) * 512 + b % 8 * 64 + r];
            pixels[i] = (c & 0xff000000) | (t & 0xffffff);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

/*
 * Keeps the rectangle between the press and release points, clipped to the picture, as a new
 * bitmap of that size; moves in between are ignored.
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ixmenia.sdk.utils.BitmapUtils;

/**
 * Crop: touch-down and touch-up are two corners of the area kept.
 */
public class IxmeNiaCropActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, original);
    }

    @Override
    protected void onImageTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            // min and max make the drag direction irrelevant: press (24, 20) and release (8, 4)
            // give Rect(8, 4, 24, 20), 16 by 16.
            Rect area = new Rect(Math.round(Math.min(startX, x)), Math.round(Math.min(startY, y)),
                    Math.round(Math.max(startX, x)), Math.round(Math.max(startY, y)));
            // intersect clips the area to the bitmap and is false with no overlap; isEmpty drops a
            // tap with no drag.
            if (area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && !area.isEmpty()) {
                show(BitmapUtils.draw(bitmap, area, area.width(), area.height()));
            }
        }
    }
}

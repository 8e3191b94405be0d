/*
 * Adds one button per sticker to the tool's control row. A tap on a button picks that drawable,
 * and each later press on the picture draws it at its intrinsic size onto a fresh copy from
 * edit().
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixmenia.sdk.R;

/**
 * Sticker: pick one in the row, then each touch stamps it centred on the touched point.
 */
public class IxmeNiaStickerActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    private static final int[] STICKERS = {R.drawable.ds_sticker_1, R.drawable.ds_sticker_2, R.drawable.ds_sticker_3};

    private Drawable sticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, original);
        for (final int id : STICKERS) {
            ImageButton button = new ImageButton(this);
            button.setImageResource(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the choice is stored; nothing is drawn until the picture is pressed.
                    sticker = getResources().getDrawable(id);
                }
            });
            controls.addView(button);
        }
    }

    @Override
    protected void onImageTouch(int action, float x, float y) {
        // Presses before any pick do nothing. Halves truncate: a 41-by-41 sticker pressed at (8,
        // 8) gets bounds (-12, -12, 28, 28), 40 wide and partly off the picture, where the canvas
        // clips it.
        if (action == MotionEvent.ACTION_DOWN && sticker != null) {
            int w = sticker.getIntrinsicWidth() / 2, h = sticker.getIntrinsicHeight() / 2;
            sticker.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
            sticker.draw(edit());
        }
    }
}

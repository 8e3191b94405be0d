/*
 * Adds a text field to the tool's control row. Each press on the picture draws the field's text in
 * red onto a fresh copy from edit(), while an empty field only shows a toast.
 */
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Text: each touch draws the field's text centred on the touched point.
 */
public class IxmeNiaTextActivity extends IxmeNiaToolActivity {

    public static Bitmap original;

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, original);
        textField = new EditText(this);
        textField.setHint("Text");
        controls.addView(textField);
    }

    @Override
    protected void onImageTouch(int action, float x, float y) {
        if (action != MotionEvent.ACTION_DOWN) {
            return;
        }
        String text = textField.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        // A tenth of the picture's height, at least 12: a 64-pixel picture gets 12 and a 400-pixel
        // one 40.
        paint.setTextSize(Math.max(12, bitmap.getHeight() / 10));
        // With CENTER alignment, x is the middle of the text but y is its baseline, so the glyphs
        // sit mostly above the press.
        edit().drawText(text, x, y, paint);
    }
}

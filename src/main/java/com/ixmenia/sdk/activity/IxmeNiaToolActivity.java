package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;

/**
 * The screen that crop, sticker and text share: the picture, a row for the screen's own controls,
 * Cancel and Done. Done hands the picture back through IxmeNiaActivity.intentResult.
 */
public abstract class IxmeNiaToolActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    protected Bitmap bitmap;
    protected ImageView imageView;
    protected LinearLayout controls;

    /** Called with the touch mapped to bitmap coordinates. */
    protected abstract void onImageTouch(int action, float x, float y);

    protected void onCreate(Bundle savedInstanceState, Bitmap original) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_photo_editor_tool_activity);
        imageView = (ImageView) findViewById(R.id.ds_photo_editor_tool_image);
        controls = (LinearLayout) findViewById(R.id.ds_photo_editor_tool_controls);
        findViewById(R.id.ds_photo_editor_tool_cancel).setOnClickListener(this);
        findViewById(R.id.ds_photo_editor_tool_done).setOnClickListener(this);
        imageView.setOnTouchListener(this);
        show(original);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ds_photo_editor_tool_done) {
            IxmeNiaActivity.intentResult = bitmap;
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        onImageTouch(event.getActionMasked(), point[0], point[1]);
        return true;
    }

    protected void show(Bitmap b) {
        bitmap = b;
        imageView.setImageBitmap(b);
    }

    /** Shows a copy of the picture to draw on. */
    protected Canvas edit() {
        show(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        return new Canvas(bitmap);
    }
}

/*
 * Shows one SeekBar for the type passed as TYPE. On opening it sets the top bar title and gives
 * the current drawable to saveCurrentDrawable so the editor's Cancel can restore it. Each progress
 * change maps progress to a level and recomputes the effect from the bitmap captured at opening,
 * so moves replace each other rather than stack. Type 6 draws through a rounded-rectangle shader,
 * while the others work pixel by pixel and channel by channel.
 */
package com.ixmenia.sdk.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;

/**
 * One SeekBar for the adjust types 1 to 9. Types 1 to 5 are centred on no change at the middle;
 * types 6 to 9 grow from none at 0.
 */
public class AdjustFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Indexed directly by type, so entry 0 belongs to no type.
     */
    private static final int[] TITLES = {0,
            R.string.ds_photo_editor_main_bottom_bar_brightness,
            R.string.ds_photo_editor_main_bottom_bar_contrast,
            R.string.ds_photo_editor_main_bottom_bar_saturation,
            R.string.ds_photo_editor_main_bottom_bar_exposure,
            R.string.ds_photo_editor_main_bottom_bar_warmth,
            R.string.ds_photo_editor_main_bottom_bar_round_corner,
            R.string.ds_photo_editor_main_bottom_bar_pixelate,
            R.string.ds_photo_editor_main_bottom_bar_sharpness,
            R.string.ds_photo_editor_main_bottom_bar_vignette,
    };

    private IxmeNiaActivity activity;

    private int type;

    private Bitmap sourceBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.fragment_ds_photo_editor_adjust, container, false);
        activity = (IxmeNiaActivity) getActivity();
        type = getArguments().getInt("TYPE");
        activity.updateTopbarTitle(getString(TITLES[type]));

        Drawable drawable = activity.dsMainImageView.getDrawable();
        activity.saveCurrentDrawable(drawable);
        sourceBitmap = ((BitmapDrawable) drawable).getBitmap();

        // Set before the listener is attached, so the starting position runs no adjust pass.
        seekBar.setProgress(type <= 5 ? 50 : 0);
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For types up to 5, progress 75 gives 0.5 and 0 gives -1; for the others, 75 gives 0.75.
        activity.dsMainImageView.setImageBitmap(adjust(type <= 5 ? (progress - 50) / 50f : progress / 100f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The type's effect on the source bitmap at level v: -1 to 1 for types 1 to 5, else 0 to 1. */
    private Bitmap adjust(float v) {
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
        if (type == 6) {
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // At level 1 the radius is half the shorter side, so 32 by 32 becomes a circle. The
            // new bitmap starts transparent, which leaves the cut corners at alpha 0.
            float radius = v * Math.min(w, h) / 2;
            new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return result;
        }
        int[] in = new int[w * h], out = new int[w * h];
        sourceBitmap.getPixels(in, 0, w, 0, 0, w, h);
        // Pixelate block side: level 1 on 32 by 32 gives 1 + 3 = 4, and level 0 gives 1, which
        // changes nothing.
        int block = 1 + (int) (v * Math.min(w, h) / 10);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = in[i];
                float gray = 0.299f * channel(c, 0) + 0.587f * channel(c, 1) + 0.114f * channel(c, 2);
                int result = c & 0xff000000;
                for (int k = 0; k < 3; k++) {
                    float p = channel(c, k);
                    switch (type) {
                        case 1: p += v * 128; break;
                        case 2: p = (p - 128) * (1 + v) + 128; break;
                        case 3: p = gray + (p - gray) * (1 + v); break;
                        case 4: p *= (float) Math.pow(2, v); break;
                        // Adds v times 40 to red, leaves green and takes v times 40 from blue.
                        case 5: p += (1 - k) * v * 40; break;
                        // Copies the top-left pixel of the block: with a block of 4, (3, 3) takes
                        // (0, 0).
                        case 7: p = channel(in[y / block * block * w + x / block * block], k); break;
                        case 8:
                            // Adds v times the difference from the four neighbours, with edges
                            // clamped to the border. At level 1, green 60 beside 180 becomes -60
                            // and clamps to 0, and 180 beside 60 becomes 300 and clamps to 255.
                            p += v * (4 * p - channel(in[Math.max(y - 1, 0) * w + x], k) - channel(in[Math.min(y + 1, h - 1) * w + x], k)
                                    - channel(in[y * w + Math.max(x - 1, 0)], k) - channel(in[y * w + Math.min(x + 1, w - 1)], k));
                            break;
                        // Scales by squared distance from the centre over the squared
                        // half-diagonal. The centre keeps its colour, and at level 1 a corner goes
                        // to 0.
                        case 9: p *= 1 - v * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / (cx * cx + cy * cy); break;
                    }
                    // Rounding and clamping to 0 through 255 before the shift keeps overflow out
                    // of neighbouring channels; alpha comes from the source.
                    result |= Math.max(0, Math.min(255, Math.round(p))) << (16 - 8 * k);
                }
                out[i] = result;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Channel k of a colour: 0 red, 1 green, 2 blue. */
    private static int channel(int color, int k) {
        return (color >> (16 - 8 * k)) & 255;
    }
}

/*
 * Saves the current drawable for Cancel, captures the shown bitmap once and builds a row with one
 * button per frame. Each tap draws that frame over a fresh copy of the captured bitmap and shows
 * it, so choosing another frame replaces the last one instead of adding to it.
 */
package com.ixmenia.sdk.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;

/**
 * A row of frames; a tap draws that frame stretched over the image shown when the tool opened.
 */
public class FrameFragment extends Fragment {

    private static final int[] FRAMES = {R.drawable.ds_frame_1, R.drawable.ds_frame_2, R.drawable.ds_frame_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final IxmeNiaActivity activity = (IxmeNiaActivity) getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_frame));
        activity.saveCurrentDrawable(activity.dsMainImageView.getDrawable());
        final Bitmap sourceBitmap = activity.getHdBitmap();

        LinearLayout row = new LinearLayout(activity);
        for (final int id : FRAMES) {
            ImageButton button = new ImageButton(activity);
            button.setImageResource(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mutable copy is needed for the Canvas, and it leaves the captured bitmap
                    // as it was for the next tap.
                    Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Drawable frame = getResources().getDrawable(id);
                    // Bounds covering the whole bitmap stretch the frame to the picture's size,
                    // whatever the frame's own size.
                    frame.setBounds(0, 0, result.getWidth(), result.getHeight());
                    frame.draw(new Canvas(result));
                    activity.dsMainImageView.setImageBitmap(result);
                }
            });
            row.addView(button);
        }
        return row;
    }
}

/*
 * Sets the title, saves the current drawable for Cancel and wires four buttons to one click
 * handler. Each tap builds a single rotation or mirror matrix and applies it to the bitmap shown
 * at that moment. Taps therefore accumulate: rotate right then rotate left gives the starting
 * image back, and the saved drawable undoes all of them at once.
 */
package com.ixmenia.sdk.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;

/**
 * Rotates or mirrors the shown image once more at each tap.
 */
public class OrientationFragment extends Fragment implements View.OnClickListener {

    private IxmeNiaActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_orientation, container, false);
        activity = (IxmeNiaActivity) getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_orientation));
        activity.saveCurrentDrawable(activity.dsMainImageView.getDrawable());
        view.findViewById(R.id.ds_photo_editor_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.ds_photo_editor_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.ds_photo_editor_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.ds_photo_editor_flip_vertical).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Matrix matrix = new Matrix();
        int id = v.getId();
        if (id == R.id.ds_photo_editor_rotate_left) {
            matrix.postRotate(-90);
        } else if (id == R.id.ds_photo_editor_rotate_right) {
            matrix.postRotate(90);
        } else if (id == R.id.ds_photo_editor_flip_horizontal) {
            matrix.postScale(-1, 1);
        } else {
            // Any other id is treated as the vertical flip.
            matrix.postScale(1, -1);
        }
        Bitmap bitmap = activity.getHdBitmap();
        // A quarter turn swaps the sides, so 6 by 4 becomes 4 by 6. filter false copies pixels
        // without blending, keeping colours exact.
        activity.dsMainImageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
    }
}

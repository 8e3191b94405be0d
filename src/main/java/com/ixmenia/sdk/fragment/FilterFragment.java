/*
 * Shows a row of LUT filter buttons, each with a preview of the current image, and applies the
 * chosen LUT to the main image. onCreateView takes the bitmap shown in the host's main image view,
 * saves that drawable on the host, pairs each of the 38 button ids with the LUT drawable at the
 * same array position, and starts a background task that renders one small preview per LUT. A tap
 * starts a second background task that filters the full bitmap and shows it, records the LUT
 * drawable id on the host, and highlights the tapped button. With no image in the main view, an
 * error toast is shown and the back stack is popped.
 */
package com.ixmenia.sdk.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.LutFilterApplier;
import com.ixmenia.sdk.utils.BitmapUtils;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Display width in pixels; both thumbnail steps divide it by 6, e.g. 1080 gives 180-pixel
     * thumbnails.
     */
    private int screenWidth;

    private IxmeNiaActivity activity;

    /**
     * Bitmap taken from the main image view when the fragment opens; every LUT is applied to this
     * same input, so filters never stack.
     */
    private Bitmap sourceBitmap;

    /**
     * Button id to LUT drawable id; lookups default to -1, and that value is passed on to
     * LutFilterApplier unchanged.
     */
    private SparseIntArray buttonToLutMap;

    private LinearLayout buttonContainer;

    /**
     * Parallel to lutDrawableIds by index: button i uses drawable i, so both arrays must keep the
     * same length and order.
     */
    private int[] lutButtonIds = {
            R.id.ds_photo_editor_btn_filter_lut_1,
            R.id.ds_photo_editor_btn_filter_lut_2,
            R.id.ds_photo_editor_btn_filter_lut_3,
            R.id.ds_photo_editor_btn_filter_lut_4,
            R.id.ds_photo_editor_btn_filter_lut_5,
            R.id.ds_photo_editor_btn_filter_lut_6,
            R.id.ds_photo_editor_btn_filter_lut_7,
            R.id.ds_photo_editor_btn_filter_lut_8,
            R.id.ds_photo_editor_btn_filter_lut_9,
            R.id.ds_photo_editor_btn_filter_lut_10,
            R.id.ds_photo_editor_btn_filter_lut_11,
            R.id.ds_photo_editor_btn_filter_lut_12,
            R.id.ds_photo_editor_btn_filter_lut_13,
            R.id.ds_photo_editor_btn_filter_lut_14,
            R.id.ds_photo_editor_btn_filter_lut_15,
            R.id.ds_photo_editor_btn_filter_lut_16,
            R.id.ds_photo_editor_btn_filter_lut_17,
            R.id.ds_photo_editor_btn_filter_lut_18,
            R.id.ds_photo_editor_btn_filter_lut_19,
            R.id.ds_photo_editor_btn_filter_lut_20,
            R.id.ds_photo_editor_btn_filter_lut_21,
            R.id.ds_photo_editor_btn_filter_lut_22,
            R.id.ds_photo_editor_btn_filter_lut_23,
            R.id.ds_photo_editor_btn_filter_lut_24,
            R.id.ds_photo_editor_btn_filter_lut_25,
            R.id.ds_photo_editor_btn_filter_lut_26,
            R.id.ds_photo_editor_btn_filter_lut_27,
            R.id.ds_photo_editor_btn_filter_lut_28,
            R.id.ds_photo_editor_btn_filter_lut_29,
            R.id.ds_photo_editor_btn_filter_lut_30,
            R.id.ds_photo_editor_btn_filter_lut_31,
            R.id.ds_photo_editor_btn_filter_lut_32,
            R.id.ds_photo_editor_btn_filter_lut_33,
            R.id.ds_photo_editor_btn_filter_lut_34,
            R.id.ds_photo_editor_btn_filter_lut_35,
            R.id.ds_photo_editor_btn_filter_lut_36,
            R.id.ds_photo_editor_btn_filter_lut_37,
            R.id.ds_photo_editor_btn_filter_lut_38,
    };

    private int[] lutDrawableIds = {
            R.drawable.ds_lut_1,
            R.drawable.ds_lut_2,
            R.drawable.ds_lut_3,
            R.drawable.ds_lut_4,
            R.drawable.ds_lut_5,
            R.drawable.ds_lut_6,
            R.drawable.ds_lut_7,
            R.drawable.ds_lut_8,
            R.drawable.ds_lut_9,
            R.drawable.ds_lut_10,
            R.drawable.ds_lut_11,
            R.drawable.ds_lut_12,
            R.drawable.ds_lut_13,
            R.drawable.ds_lut_14,
            R.drawable.ds_lut_15,
            R.drawable.ds_lut_16,
            R.drawable.ds_lut_17,
            R.drawable.ds_lut_18,
            R.drawable.ds_lut_19,
            R.drawable.ds_lut_20,
            R.drawable.ds_lut_21,
            R.drawable.ds_lut_22,
            R.drawable.ds_lut_23,
            R.drawable.ds_lut_24,
            R.drawable.ds_lut_25,
            R.drawable.ds_lut_26,
            R.drawable.ds_lut_27,
            R.drawable.ds_lut_28,
            R.drawable.ds_lut_29,
            R.drawable.ds_lut_30,
            R.drawable.ds_lut_31,
            R.drawable.ds_lut_32,
            R.drawable.ds_lut_33,
            R.drawable.ds_lut_34,
            R.drawable.ds_lut_35,
            R.drawable.ds_lut_36,
            R.drawable.ds_lut_37,
            R.drawable.ds_lut_38,
    };

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
     * thread, so the loading indicator brackets the filtering.
     */
    private class LutFilterTask extends AsyncTask<Integer, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return applyLut(params);
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            showResult(resultBitmap);
        }

        /**
         * Only the first parameter is read, the id of the tapped button, which is turned into its
         * LUT drawable through the map.
         */
        protected Bitmap applyLut(Integer... params) {

            int buttonId = params[0];
            int lutDrawable = buttonToLutMap.get(buttonId, -1);

            return LutFilterApplier.apply(activity, sourceBitmap, lutDrawable);
        }

        /**
         * Shows the filtered full-size bitmap in the main image view and hides the indicator shown
         * in onPreExecute.
         */
        protected void showResult(Bitmap resultBitmap) {
            super.onPostExecute(resultBitmap);

            activity.dsMainImageView.setImageBitmap(resultBitmap);

            activity.dismissLoadingIndicator();
        }

    }

    private class ThumbnailTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.showLoadingIndicator();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            return buildThumbnails(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            showThumbnails(bitmaps);
        }

        /**
         * Scales the source once to the thumbnail width, then runs every LUT on that small copy,
         * which is cheaper than filtering the full bitmap; the results follow lutButtonIds order.
         */
        protected ArrayList<Bitmap> buildThumbnails(Void... params) {
            int thumbnailWidth = screenWidth / 6;

            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, thumbnailWidth);

            ArrayList<Bitmap> resultBitmaps = new ArrayList<>();

            for (int i = 0; i < lutButtonIds.length; i++) {
                int buttonId = lutButtonIds[i];
                int lutDrawable = buttonToLutMap.get(buttonId, -1);

                Bitmap bitmap = LutFilterApplier.apply(activity, scaledBitmap, lutDrawable);

                resultBitmaps.add(bitmap);
            }

            return resultBitmaps;
        }

        /**
         * Result i goes to the container's i-th child, which must be an ImageButton, so the
         * layout's child order has to match lutButtonIds.
         */
        protected void showThumbnails(ArrayList<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);

            int thumbnailWidth = screenWidth / 6;

            for (int i = 0; i < bitmaps.size(); i++) {
                ImageButton imageButton = (ImageButton) buttonContainer.getChildAt(i);

                Bitmap thumbnailBitmap = BitmapUtils.toThumbnail(bitmaps.get(i), thumbnailWidth);
                imageButton.setImageBitmap(thumbnailBitmap);

                // Free memory
                bitmaps.get(i).recycle();
            }

            activity.dismissLoadingIndicator();
        }

    }

    @Override
    public void onClick(View v) {
        // Boxed to Integer because the task's execute takes Integer parameters.
        Integer buttonId = v.getId();    // Button ID

        new LutFilterTask().execute(buttonId);

        // Recorded right away, before the background task has finished filtering.
        activity.filterLutIdValue = buttonToLutMap.get(v.getId(), -1);

        // Every child is reset before the tapped one is coloured, so only one button is
        // highlighted at a time.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            buttonContainer.getChildAt(i).setBackgroundResource(android.R.color.transparent);   // Reset background color
        }
        v.setBackgroundColor(Color.MAGENTA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_filters, container, false);

        activity = (IxmeNiaActivity) getActivity();

        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_filter));   // Update top bar title

        Drawable drawable = activity.dsMainImageView.getDrawable();
        if (drawable != null) {
            activity.saveCurrentDrawable(drawable);
            // Assumes the main image view holds a BitmapDrawable; any other drawable type makes
            // this cast throw.
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();

            // Reset to -1 so that no LUT counts as chosen until a button is tapped.
            activity.filterLutIdValue = -1;
            
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;

            buttonContainer = (LinearLayout) view.findViewById(R.id.fragment_ds_photo_editor_filters_button_container);

            buttonToLutMap = new SparseIntArray();

            for (int i = 0; i < lutButtonIds.length; i++) {
                // findViewById must find a view for each id, or setOnClickListener throws a
                // NullPointerException.
                view.findViewById(lutButtonIds[i]).setOnClickListener(this);
                buttonToLutMap.append(lutButtonIds[i], lutDrawableIds[i]);
            }

            // Started only after the map is filled, because buildThumbnails reads it for every
            // button.
            new ThumbnailTask().execute();

        } else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            // Removes this fragment by popping the back stack entry added when it was opened.
            getFragmentManager().popBackStack();
        }

        return view;

    }

}

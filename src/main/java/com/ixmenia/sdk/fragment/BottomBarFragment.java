/*
 * Shows the photo editor's main tool bar as a horizontally scrolling row of buttons and sends each
 * tap to a tool. Adjust, orientation, filter and frame tools replace this fragment in the bottom
 * bar container and go on the back stack, so back brings the bar back. Crop, sticker and text
 * start their own activity for a result, after handing it the host's HD bitmap through a static
 * field. Every tool button also records a tool code on the host activity, and the scroll offset is
 * kept across pause and resume.
 */
package com.ixmenia.sdk.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;

public class BottomBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView; every tool method and onClick read it, and it is set
     * before any listener is attached.
     */
    private IxmeNiaActivity activity;

    private HorizontalScrollView scrollView;
    /**
     * Horizontal offset of the button row, written in onPause and read in onResume, so the row
     * keeps its position across a pause.
     */
    private int scrollX;

    /**
     * addToBackStack(null) lets the back key undo the replace and restore this bar in the
     * container.
     */
    private void openOrientation() {
        OrientationFragment fragment = new OrientationFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The adjust type passed under "TYPE" is a separate numbering from the toolType that onClick
     * records, e.g. brightness sends 1 here but records 3.
     */
    private void openAdjust(final int type) {
        AdjustFragment fragment = new AdjustFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle b = new Bundle();
        b.putInt("TYPE", type);
        fragment.setArguments(b);

        ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openFilters() {
        FilterFragment fragment = new FilterFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openFrame() {
        FrameFragment fragment = new FrameFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped view's id against each tool button; an unmatched id does nothing.
        int id = v.getId();

        if (id == R.id.ds_photo_editor_btn_brightness) {
            openAdjust(1);
            activity.toolType = 3;

        } else if (id == R.id.ds_photo_editor_btn_contrast) {
            openAdjust(2);
            activity.toolType = 4;

        } else if (id == R.id.ds_photo_editor_btn_saturation) {
            openAdjust(3);
            activity.toolType = 8;

        } else if (id == R.id.ds_photo_editor_btn_exposure) {
            openAdjust(4);
            activity.toolType = 10;

        } else if (id == R.id.ds_photo_editor_btn_warmth) {
            openAdjust(5);
            activity.toolType = 11;

        } else if (id == R.id.ds_photo_editor_btn_round_corner) {
            openAdjust(6);
            activity.toolType = 2;

        } else if (id == R.id.ds_photo_editor_btn_pixelate) {
            openAdjust(7);
            activity.toolType = 12;
            
        } else if (id == R.id.ds_photo_editor_btn_sharpness) {
            openAdjust(8);
            activity.toolType = 9;
            
        } else if (id == R.id.ds_photo_editor_btn_vignette) {
            openAdjust(9);
            activity.toolType = 5;

        } else if (id == R.id.ds_photo_editor_btn_orientation) {
            openOrientation();
            activity.toolType = 7;

        } else if (id == R.id.ds_photo_editor_btn_filters) {
            openFilters();
            activity.toolType = 0;

        } else if (id == R.id.ds_photo_editor_btn_crop) {

            // Clears the static result slot on the host, then passes the full-resolution bitmap
            // through a static field on the crop activity rather than in the intent.
            IxmeNiaActivity.intentResult = null;
            IxmeNiaCropActivity.original = activity.getHdBitmap();
            Intent cropIntent = new Intent(activity, IxmeNiaCropActivity.class);
            // The request codes 3, 1 and 2 used for crop, sticker and text let the host's
            // onActivityResult tell the three results apart.
            activity.startActivityForResult(cropIntent, 3);

            activity.toolType = 6;

        } else if (id == R.id.ds_photo_editor_btn_sticker) {

            IxmeNiaActivity.intentResult = null;
            IxmeNiaStickerActivity.original = activity.getHdBitmap();
            Intent stickerIntent = new Intent(activity, IxmeNiaStickerActivity.class);
            activity.startActivityForResult(stickerIntent, 1);

            activity.toolType = 13;

        } else if (id == R.id.ds_photo_editor_btn_text) {

            IxmeNiaActivity.intentResult = null;
            IxmeNiaTextActivity.original = activity.getHdBitmap();
            Intent textIntent = new Intent(activity, IxmeNiaTextActivity.class);
            activity.startActivityForResult(textIntent, 2);     // Call for result

            activity.toolType = 14;

        } else if (id == R.id.ds_photo_editor_btn_frame) {
            openFrame();
            activity.toolType = 1;

        } else if (id == R.id.ds_photo_editor_btn_sdk) {

            // Opens a fixed web address in an outside viewer through the fragment's own
            // startActivity; unlike the other buttons it sets no tool code.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/"));
            startActivity(viewIntent);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_main_bottom_bar, container, false);

        // The host must be an IxmeNiaActivity, or this cast throws ClassCastException.
        activity = (IxmeNiaActivity) getActivity();

        scrollView = (HorizontalScrollView) view.findViewById(R.id.ds_photo_editor_main_bottom_bar_scroll_view);
        LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);

        // An arguments bundle is required because getArguments() is used without a null check; the
        // array inside it is optional.
        int[] indexesToHide = getArguments().getIntArray("ds_photo_editor_tools_to_hide");

        if (indexesToHide != null && indexesToHide.length > 0) {
            for (int i = 0; i < indexesToHide.length; i++) {
                // Entries are child positions in the container, e.g. {0, 3} hides the first and
                // fourth buttons; getChildAt returns null for an out-of-range index, which the
                // check below skips.
                View btn = buttonContainer.getChildAt(indexesToHide[i]);

                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
            }
        }

        // Runs after hiding, so only visible buttons get this listener; a hidden button stays
        // inert even if it is made visible later.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            View btn = buttonContainer.getChildAt(i);

            if (btn.getVisibility() != View.GONE) {
                btn.setOnClickListener(this);
            }
        }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        scrollX = scrollView.getScrollX();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll view here belongs to the view built in the latest onCreateView, so a
        // recreated row gets the offset saved before the pause.
        scrollView.setScrollX(scrollX);
    }

}

/*
 * Loads the image named by the launching intent's data Uri, shows it, and hosts the bottom bar
 * fragment through which tools open. Tool fragments change dsMainImageView directly after storing
 * the previous drawable with saveCurrentDrawable, and a back-stack entry marks that one is open.
 * Cancel, Done and Back all branch on that entry: with a tool open they pop it, Cancel and Back
 * first restoring savedDrawable. With no tool open, Cancel ends with RESULT_CANCELED and Done with
 * a JPEG file Uri. Tool screens return their picture in the static intentResult, which
 * onActivityResult shows.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.fragment.BottomBarFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The editor. It shows the image of the intent's data Uri with the bottom bar below it; a tool
 * replaces the bar until the top bar's Done applies it or Cancel restores the saved drawable.
 */
public class IxmeNiaActivity extends Activity implements View.OnClickListener {

    public int toolType;
    public int filterLutIdValue;
    /**
     * A tool screen sets this on Done and onActivityResult reads it, because the two activities
     * share no instance.
     */
    public static Bitmap intentResult;
    public ImageView dsMainImageView;

    /**
     * Only meaningful while a tool is open: it is the drawable from just before the tool changed
     * anything.
     */
    private Drawable savedDrawable;
    private TextView titleView;
    private View loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_photo_editor_activity);
        dsMainImageView = (ImageView) findViewById(R.id.ds_photo_editor_main_image);
        titleView = (TextView) findViewById(R.id.ds_photo_editor_title);
        loadingIndicator = findViewById(R.id.ds_photo_editor_loading);
        findViewById(R.id.ds_photo_editor_cancel).setOnClickListener(this);
        findViewById(R.id.ds_photo_editor_apply).setOnClickListener(this);

        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Unreadable: handled below.
        }
        // An exception while opening or decoding also leaves bitmap null, so every unreadable
        // input ends here. The return keeps the bottom bar from being added to a finishing
        // activity.
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        dsMainImageView.setImageBitmap(bitmap);

        BottomBarFragment fragment = new BottomBarFragment();
        Bundle b = new Bundle();
        // The caller's tool ids to hide pass unchanged to the bottom bar; a missing extra puts
        // null in the bundle.
        b.putIntArray("ds_photo_editor_tools_to_hide", getIntent().getIntArrayExtra("ds_photo_editor_tools_to_hide"));
        fragment.setArguments(b);
        getFragmentManager().beginTransaction().add(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // A tool fragment sits on the back stack, so both buttons act on the tool first and leave
        // the editor only when none is open.
        boolean toolOpen = getFragmentManager().getBackStackEntryCount() > 0;
        if (v.getId() == R.id.ds_photo_editor_cancel) {
            if (toolOpen) {
                closeTool(true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (toolOpen) {
            closeTool(false);
        } else {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            closeTool(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only Cancel or Back restores the saved drawable; Done keeps the current edit. Both clear the
     * title and pop the entry, which brings the bottom bar back after the pop runs.
     */
    private void closeTool(boolean cancel) {
        if (cancel) {
            dsMainImageView.setImageDrawable(savedDrawable);
        }
        updateTopbarTitle("");
        getFragmentManager().popBackStack();
    }

    private void save() {
        File dir = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("ds_photo_editor_output_directory"));
        // The result of mkdirs is ignored; a folder that cannot be made shows up as a failure of
        // the write below.
        dir.mkdirs();
        // A millisecond timestamp names each save, so saves only collide within the same
        // millisecond.
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes the full-size bitmap shown now at quality 95. On failure the editor stays
            // open with a toast and sets no result.
            getHdBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled tool screen, or no intentResult, leaves the shown image as it is.
        if (resultCode == RESULT_OK && intentResult != null) {
            dsMainImageView.setImageBitmap(intentResult);
        }
    }

    /**
     * Tools and save() read the image through this, so the view must hold a BitmapDrawable; an
     * empty view makes getBitmap fail on null.
     */
    public Bitmap getHdBitmap() {
        return ((BitmapDrawable) dsMainImageView.getDrawable()).getBitmap();
    }

    public void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    public void updateTopbarTitle(String title) {
        titleView.setText(title);
    }

    public void saveCurrentDrawable(Drawable drawable) {
        savedDrawable = drawable;
    }
}

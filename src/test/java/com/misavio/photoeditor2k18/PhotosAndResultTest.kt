/*
 * Checks MyPhotosActivity and ResultActivity against images written with write() into the app's
 * folder on external storage: which files are listed, the empty-folder toast, showing a saved
 * image and sharing it. Images are decoded off the main thread, so displayed pixels are polled
 * with waitFor and isRed.
 */
package com.misavio.photoeditor2k18

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotosAndResultTest {

    private val app = RuntimeEnvironment.getApplication()
    private val folder = File(Environment.getExternalStorageDirectory(), "Photo Editor 2k18")
    /**
     * A solid red 40 by 40 image.
     */
    private val red = image(40, 40) { _, _ -> Color.RED }

    /**
     * Samples the centre pixel; the loose red and green limits allow for JPEG loss and scaling,
     * and false means no bitmap is shown yet.
     */
    private fun isRed(view: ImageView): Boolean {
        val b = (view.drawable as? BitmapDrawable)?.bitmap ?: return false
        val c = b.getPixel(b.width / 2, b.height / 2)
        return Color.red(c) > 200 && Color.green(c) < 60
    }

    private fun myPhotos(): MyPhotosActivity {
        val home = home()
        home.findViewById<View>(R.id.imgMyPhotos).performClick()
        // The activity is built from the intent the home button started, so the real navigation is
        // exercised.
        return Robolectric.buildActivity(MyPhotosActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun myPhotosListsTheSavedImages() {
        // Two images, one JPEG and one PNG, beside a text file that must not be listed.
        val files = listOf(write(File(folder, "a.jpg"), red, Bitmap.CompressFormat.JPEG), write(File(folder, "b.png"), red))
        File(folder, "c.txt").writeText("not an image")
        val activity = myPhotos()
        val grid = activity.findViewById<RecyclerView>(R.id.rvMyPhotos)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Waits until every bound cell shows red.
        waitFor { (0 until grid.childCount).all { isRed(grid.getChildAt(it) as ImageView) } }
        assertEquals(2, grid.childCount)
        grid.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, opened.component!!.className)
        // Item order is not fixed, so the opened Uri must be one of the two files.
        assertTrue(files.map { Uri.fromFile(it).toString() }.contains(opened.getStringExtra("uri")))
        activity.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun myPhotosSaysWhenEmpty() {
        // The folder exists but holds no images.
        folder.mkdirs()
        myPhotos()
        assertEquals("No edited images found!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resultShowsAndShares() {
        val uri = Uri.fromFile(write(File(folder, "a.png"), red)).toString()
        val result = { Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtra("uri", uri)).setup().get() }
        val first = result()
        first.findViewById<View>(R.id.imgOther).performClick()
        // Sharing turns the file Uri into a provider Uri.
        val stream = shadowOf(first).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.misavio.photoeditor2k18.provider", stream.authority)
        val activity = result()
        waitFor { isRed(activity.findViewById(R.id.ivEditedImage)) }
        // Each app button sends ACTION_SEND aimed at that app's package, with the provider Uri as
        // stream.
        for ((id, pkg) in listOf(R.id.imgInstagram to "com.instagram.android", R.id.imgWhatsapp to "com.whatsapp", R.id.imgFacebook to "com.facebook.katana")) {
            activity.findViewById<View>(id).performClick()
            val share = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals(pkg, share.`package`)
            assertEquals("com.misavio.photoeditor2k18.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        }
        activity.findViewById<View>(R.id.imgOther).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(R.string.share_photo_msg), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(app).checkActivities(true)
        activity.findViewById<View>(R.id.imgWhatsapp).performClick()
        // With activity checks on, the WhatsApp intent cannot resolve and a toast is shown
        // instead.
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Drives HomeActivity under Robolectric: its buttons and hidden banner at start, ads once a load
 * is delivered, the camera and gallery flows into the editor, permission answers, the
 * editor-to-result step, and the rate and share buttons. Each test builds a fresh activity through
 * home() or homeController(). Starts are read with started(), which takes them from the shadow's
 * queue in order. Permission flows pair grant(), which makes later checks pass, with answer(),
 * which feeds the result callback.
 */
package com.misavio.photoeditor2k18

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.ixmenia.sdk.activity.IxmeNiaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only makes permission checks pass; the activity's result callback still has to be driven by
     * answer().
     */
    private fun grant() = shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)

    /**
     * Each call removes the next queued start, and returns null when none is left, so assertNull
     * means nothing was started since the last call.
     */
    private fun started(home: HomeActivity) = shadowOf(home).nextStartedActivity

    /** Delivers the answer as the system does, which also ends the pending request. */
    private fun answer(home: HomeActivity, vararg results: Int) {
        // Resets the framework's pending-request flag by reflection, so that the activity's next
        // requestPermissions call is recorded as a new request, as the rationale check in
        // permissionAnswers needs.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(home, false)
        // 1234 and this permission order are what permissionAnswers asserts the activity requests;
        // 0 means granted and -1 denied.
        home.onRequestPermissionsResult(1234, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE), results)
    }

    @Test
    fun opensWithControlsAndHiddenBanner() {
        val home = home()
        for (id in intArrayOf(R.id.imgCamera, R.id.imgGallery, R.id.imgMyPhotos, R.id.imgRateUs, R.id.imgShareApp)) {
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
        }
        // No ad loads unless a test delivers one, so the banner must stay GONE at start.
        assertEquals(View.GONE, home.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun adsShowWhenLoaded() {
        val home = home()
        val adView = home.findViewById<AdView>(R.id.adView)
        // Calls the listener the activity set on the banner, as a finished load would, which must
        // make the banner visible.
        adView.adListener!!.onAdLoaded()
        assertEquals(View.VISIBLE, adView.visibility)
        // The native ad is private, so it is read by reflection with field().
        val nativeAd = home.field<NativeAd>("nativeAd")
        nativeAd.listener!!.onAdLoaded(nativeAd)
        val container = home.findViewById<LinearLayout>(R.id.native_ad_container)
        // One native load inflates exactly one ad layout into the container.
        assertEquals(1, container.childCount)
        assertTrue(container.findViewById<View>(R.id.native_ad_call_to_action) != null)
    }

    @Test
    fun cameraPhotoOpensEditor() {
        grant()
        // A controller is kept so the activity can be recreated while the capture is pending.
        val controller = homeController()
        controller.get().findViewById<View>(R.id.imgCamera).performClick()
        val capture = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // The home screen is recreated while the camera app is in front.
        val home = controller.recreate().get()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture target is a FileProvider Uri under the app's authority, not a file Uri.
        assertEquals("com.misavio.photoeditor2k18.provider", output.authority)
        // Plays the camera app's part by writing a red JPEG through the resolver, then reads the
        // bytes back from the external Pictures folder the provider maps the Uri's last segment
        // to.
        val jpeg = app.contentResolver.openOutputStream(output)!!.use {
            image(8, 8) { _, _ -> Color.RED }.compress(Bitmap.CompressFormat.JPEG, 90, it)
            File(app.getExternalFilesDir("Pictures"), output.lastPathSegment!!).readBytes()
        }
        // The result reaches the recreated instance with null data, so the editor only gets the
        // right file if the capture target outlived recreation.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null)
        val editor = started(home)
        assertEquals(IxmeNiaActivity::class.java.name, editor.component!!.className)
        assertEquals("file", editor.data!!.scheme)
        // The editor's file must hold exactly the captured bytes.
        assertTrue(File(editor.data!!.path!!).readBytes().contentEquals(jpeg))
    }

    @Test
    fun galleryPickOpensEditor() {
        grant()
        val home = home()
        home.findViewById<View>(R.id.imgGallery).performClick()
        // The gallery is offered through a chooser wrapping an ACTION_PICK intent.
        val chooser = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        // The picked Uri is passed to the editor unchanged.
        assertEquals(picked, started(home).data)
    }

    @Test
    fun permissionAnswers() {
        // No grant yet, so the click asks for permissions instead of opening the gallery.
        val home = home()
        home.findViewById<View>(R.id.imgGallery).performClick()
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(1234, request.requestCode)
        assertTrue(request.requestedPermissions.contentEquals(arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)))
        grant()
        // Once granted, answering runs the gallery action that was waiting.
        answer(home, 0, 0)
        assertEquals(Intent.ACTION_CHOOSER, started(home).action)
        home.findViewById<View>(R.id.imgCamera).performClick()
        // Now granted, the camera click starts a capture at once; it is discarded so the next
        // assertion sees only what the answer starts.
        started(home)
        answer(home, 0, 0)
        // The answer reruns the action of the last pressed button, here the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(home).action)

        shadowOf(home).clearNextStartedActivities()
        // An empty answer, as for a cancelled request, starts nothing.
        answer(home)
        assertNull(started(home))
        // Camera denied without a rationale gives only a toast.
        answer(home, -1, 0)
        assertEquals("You have not granted camera permission!", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // With a rationale due, the denial shows an explanation dialog instead.
        answer(home, -1, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.camera_permission_explain_msg), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button posts a fresh request, so idle() runs it before the check.
        assertNotSame(request, shadowOf(home).lastRequestedPermission)
    }

    @Test
    fun editorResultOpensResultScreen() {
        // Covers both interstitial states; show() calls onAdClosed at once, so both must reach the
        // result screen.
        for (loaded in listOf(false, true)) {
            val home = home()
            home.field<InterstitialAd>("interstitialAd").isLoaded = loaded
            val saved = Uri.parse("file:///sdcard/Photo%20Editor%202k18/a.jpg")
            home.openEditor(saved)
            val editor = started(home)
            // A cancelled edit opens nothing.
            shadowOf(home).receiveResult(editor, Activity.RESULT_CANCELED, null)
            assertNull(started(home))
            home.openEditor(saved)
            shadowOf(home).receiveResult(started(home), Activity.RESULT_OK, Intent().setData(saved))
            val result = started(home)
            assertEquals(ResultActivity::class.java.name, result.component!!.className)
            // The saved Uri is passed on as a string extra.
            assertEquals(saved.toString(), result.getStringExtra("uri"))
        }
    }

    @Test
    fun rateAndShareApp() {
        val home = home()
        home.findViewById<View>(R.id.imgRateUs).performClick()
        // With no activity checks, the market link is started.
        assertEquals("market://details?id=com.misavio.photoeditor2k18", started(home).dataString)
        val browser = ComponentName("browser", "browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // With checks on, only the https browser resolves, so the market start fails and the
        // button must fall back to the web store link.
        shadowOf(app).checkActivities(true)
        home.findViewById<View>(R.id.imgRateUs).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.misavio.photoeditor2k18", started(home).dataString)
        // Checks are turned off so the share chooser can start.
        shadowOf(app).checkActivities(false)
        home.findViewById<View>(R.id.imgShareApp).performClick()
        val share = started(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

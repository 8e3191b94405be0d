/*
 * Robolectric tests that drive the editor through its own buttons and check the results pixel by
 * pixel. Tool fragments are checked inside the editor. Tool screens go through tool(), touch() and
 * done(), which replay the start-for-result round trip. tool() stores the started intent in
 * started and done() returns the result with that intent, so each test calls them in that order on
 * one editor.
 */
package com.misavio.photoeditor2k18

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.ixmenia.sdk.activity.IxmeNiaActivity
import com.ixmenia.sdk.activity.IxmeNiaCropActivity
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity
import com.ixmenia.sdk.activity.IxmeNiaTextActivity
import com.ixmenia.sdk.filter.LutFilterApplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class EditorTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Green jumps from 60 to 180 between x 15 and 16, the edge the sharpness check reads; the red
     * and blue ramps make neighbouring pixels differ, which the pixelate check needs.
     */
    private val photo = image(32, 32) { x, y -> Color.rgb(x * 7, if (x < 16) 60 else 180, 40 + y * 5) }
    private lateinit var started: Intent

    /**
     * The bottom bar's container exists only while no tool fragment has replaced it.
     */
    private fun hasBar(editor: IxmeNiaActivity) = editor.findViewById<View>(R.id.ds_photo_editor_main_bottom_bar_button_container) != null

    @Test
    fun opensOnTheImageWithItsBar() {
        // Hides tool 1; 99 matches no button, and the loop shows it changes nothing.
        val editor = editor(photo, intArrayOf(1, 99))
        assertTrue(editor.hdBitmap.sameAs(photo))
        val bar = editor.findViewById<LinearLayout>(R.id.ds_photo_editor_main_bottom_bar_button_container)
        assertEquals(16, bar.childCount)
        for (i in 0 until 16) {
            val button = bar.getChildAt(i)
            assertEquals(i != 1, button.visibility == View.VISIBLE && button.hasOnClickListeners())
        }
        editor.click(R.id.ds_photo_editor_btn_sdk)
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).nextStartedActivity.action)
    }

    @Test
    fun savesIntoTheOutputFolderOrCancels() {
        val editor = editor(photo)
        editor.click(R.id.ds_photo_editor_apply)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val file = File(shadowOf(editor).resultIntent.data!!.path!!)
        // The file lands in the requested folder under external storage and decodes at the full
        // 32-pixel width.
        assertEquals(File(Environment.getExternalStorageDirectory(), "Photo Editor 2k18"), file.parentFile)
        assertEquals(32, BitmapFactory.decodeFile(file.path).width)
        val other = editor(photo)
        other.click(R.id.ds_photo_editor_cancel)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
        assertTrue(other.isFinishing)
    }

    @Test
    fun toolCancelOrBackRestoresAndApplyKeeps() {
        val editor = editor(photo)
        val first = editor.hdBitmap
        // Runs the round trip once with Cancel and once with Back; the Back path idles the looper
        // because popBackStack runs later.
        for (cancel in listOf({ editor.click(R.id.ds_photo_editor_cancel) }, { editor.onBackPressed(); idle() })) {
            editor.click(R.id.ds_photo_editor_btn_orientation)
            editor.click(R.id.ds_photo_editor_rotate_right)
            assertTrue(!editor.hdBitmap.sameAs(first) && !hasBar(editor))
            cancel()
            // assertSame, not sameAs: cancelling must put back the very bitmap shown before the
            // tool opened.
            assertSame(first, editor.hdBitmap)
            assertTrue(hasBar(editor))
        }
        editor.click(R.id.ds_photo_editor_btn_orientation)
        editor.click(R.id.ds_photo_editor_rotate_right)
        val rotated = editor.hdBitmap
        // With a tool open, apply only pops it, so the rotation stays and the editor does not
        // finish.
        editor.click(R.id.ds_photo_editor_apply)
        assertSame(rotated, editor.hdBitmap)
        assertTrue(hasBar(editor) && !editor.isFinishing)
    }

    @Test
    fun filterPickerShowsThumbnailsAndFilters() {
        val editor = editor(photo)
        val source = editor.hdBitmap
        editor.click(R.id.ds_photo_editor_btn_filters)
        val buttons = editor.findViewById<LinearLayout>(R.id.fragment_ds_photo_editor_filters_button_container)
        val width = editor.windowManager.defaultDisplay.width / 6
        // Thumbnails arrive later, so the test waits until all 38 are one sixth of the screen
        // width.
        waitFor { (0 until 38).all { (buttons.getChildAt(it) as ImageButton).drawable?.intrinsicWidth == width } }
        buttons.getChildAt(4).performClick()
        waitFor { editor.hdBitmap !== source }
        val before = pixels(source)
        pixels(editor.hdBitmap).forEachIndexed { i, c ->
            for (shift in intArrayOf(0, 8, 16)) assertTrue(abs((c shr shift and 255) - (before[i] shr shift and 255)) <= 4)
        }
        assertEquals(R.drawable.ds_lut_5, editor.filterLutIdValue)
        // Button 4 selects ds_lut_5, its result must stay within 4 per channel of the source, and
        // only that button gets the 0xffff00ff background.
        for (i in 0 until 38) assertEquals(if (i == 4) 0xffff00ff.toInt() else 0, (buttons.getChildAt(i).background as ColorDrawable).color)
    }

    @Test
    fun lutAndEmptyPicker() {
        val colors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.DKGRAY)
        // ds_lut_1 must leave pure red, green, blue and dark gray exactly as they were.
        val filtered = LutFilterApplier.apply(app, image(4, 1) { x, _ -> colors[x] }, R.drawable.ds_lut_1)
        assertTrue(pixels(filtered).contentEquals(colors))
        val editor = editor(photo)
        // With an empty view, the filter button only shows the unknown-error toast and pushes no
        // tool fragment.
        editor.dsMainImageView.setImageDrawable(null)
        editor.click(R.id.ds_photo_editor_btn_filters)
        assertEquals(app.getString(R.string.ds_photo_editor_error_unknown), ShadowToast.getTextOfLatestToast())
        assertEquals(0, editor.fragmentManager.backStackEntryCount)
    }

    @Test
    fun adjustTools() {
        val editor = editor(photo)
        val src = editor.hdBitmap
        // Opens the tool, sets the slider, takes the result and cancels, so every check starts
        // from src; the final assertSame confirms each cancel restored it.
        fun adjust(button: Int, progress: Int): Bitmap {
            editor.click(button)
            // Setting progress from code still calls onProgressChanged, so this runs the adjust.
            editor.findViewById<SeekBar>(R.id.ds_photo_editor_adjust_seekbar).progress = progress
            return editor.hdBitmap.also { editor.click(R.id.ds_photo_editor_cancel) }
        }
        fun mean(b: Bitmap) = pixels(b).sumOf { Color.red(it) + Color.green(it) + Color.blue(it) } / 3.0 / b.width / b.height
        fun redSpread(b: Bitmap) = Color.red(b.getPixel(31, 0)) - Color.red(b.getPixel(0, 0))
        // Progress 75 is level 0.5, which adds 64 to each channel before clamping.
        assertTrue(mean(adjust(R.id.ds_photo_editor_btn_brightness, 75)) > mean(src) + 20)
        assertTrue(redSpread(adjust(R.id.ds_photo_editor_btn_contrast, 75)) > redSpread(src))
        // Progress 0 is level -1, which sets every channel to the pixel's gray, equal within
        // rounding.
        assertTrue(pixels(adjust(R.id.ds_photo_editor_btn_saturation, 0)).all { abs(Color.red(it) - Color.blue(it)) <= 1 && abs(Color.green(it) - Color.blue(it)) <= 1 })
        assertTrue(mean(adjust(R.id.ds_photo_editor_btn_exposure, 75)) > mean(src) + 20)
        val warm = adjust(R.id.ds_photo_editor_btn_warmth, 75).getPixel(16, 16)
        // At level 0.5 warmth adds 20 to red and takes 20 from blue.
        assertTrue(Color.red(warm) > Color.red(src.getPixel(16, 16)) && Color.blue(warm) < Color.blue(src.getPixel(16, 16)))
        val round = adjust(R.id.ds_photo_editor_btn_round_corner, 100)
        // At level 1 the radius is 16, so the corner becomes transparent and the centre stays as
        // it was.
        assertTrue(Color.alpha(round.getPixel(0, 0)) == 0 && round.getPixel(16, 16) == src.getPixel(16, 16))
        val pixelated = adjust(R.id.ds_photo_editor_btn_pixelate, 100)
        // Level 1 gives 4-pixel blocks, so (3, 3) takes the colour of (0, 0) although the source
        // differs there.
        assertTrue(pixelated.getPixel(3, 3) == pixelated.getPixel(0, 0) && src.getPixel(3, 3) != src.getPixel(0, 0))
        val sharp = adjust(R.id.ds_photo_editor_btn_sharpness, 100)
        assertTrue(Color.green(sharp.getPixel(15, 9)) < 60 && Color.green(sharp.getPixel(16, 9)) > 180)
        val vignette = adjust(R.id.ds_photo_editor_btn_vignette, 100)
        // The centre is at distance 0 and keeps its colour; in the top-left 2-by-2 corner each
        // pixel keeps at most about 0.12 of its value.
        assertTrue(vignette.getPixel(16, 16) == src.getPixel(16, 16) && mean(Bitmap.createBitmap(vignette, 0, 0, 2, 2)) < mean(Bitmap.createBitmap(src, 0, 0, 2, 2)) - 20)
        assertSame(src, editor.hdBitmap)
    }

    @Test
    fun orientationAndFrame() {
        val editor = editor(image(6, 4) { x, y -> Color.rgb(x * 40, y * 60, 9) })
        val src = editor.hdBitmap
        editor.click(R.id.ds_photo_editor_btn_orientation)
        editor.click(R.id.ds_photo_editor_rotate_right)
        val rotated = editor.hdBitmap
        assertEquals(4, rotated.width)
        // A right turn moves the source's left column to the top row, bottom pixel first: (0, y)
        // lands at (3 - y, 0).
        for (y in 0 until 4) assertEquals(src.getPixel(0, y), rotated.getPixel(3 - y, 0))
        editor.click(R.id.ds_photo_editor_rotate_left)
        assertTrue(editor.hdBitmap.sameAs(src))
        editor.click(R.id.ds_photo_editor_flip_horizontal)
        assertEquals(src.getPixel(5, 1), editor.hdBitmap.getPixel(0, 1))
        editor.click(R.id.ds_photo_editor_flip_vertical)
        // The vertical flip stacks on the horizontal one, so (0, 0) now holds the source's (5, 3).
        assertEquals(src.getPixel(5, 3), editor.hdBitmap.getPixel(0, 0))

        val framed = editor(photo)
        framed.click(R.id.ds_photo_editor_btn_frame)
        val row = framed.findViewById<ViewGroup>(R.id.ds_photo_editor_bottom_bar_fragment_container).getChildAt(0) as ViewGroup
        row.getChildAt(0).performClick()
        // The first frame colours the corner and leaves the middle of the photo visible.
        assertEquals(Color.rgb(229, 57, 53), framed.hdBitmap.getPixel(0, 0))
        assertEquals(photo.getPixel(16, 16), framed.hdBitmap.getPixel(16, 16))
    }

    private fun <T : Activity> tool(editor: IxmeNiaActivity, button: Int, cls: Class<T>): T {
        editor.click(button)
        started = shadowOf(editor).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** A touch at a bitmap point, placed through the screen's image matrix. */
    private fun touch(screen: Activity, x: Float, y: Float, action: Int = MotionEvent.ACTION_DOWN) {
        val view = screen.findViewById<ImageView>(R.id.ds_photo_editor_tool_image)
        // Maps forward through the image matrix, the reverse of onTouch's inverse mapping, so the
        // tool sees about (x, y).
        val p = floatArrayOf(x, y).also { view.imageMatrix.mapPoints(it) }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0))
    }

    /** Done on the screen, and the bitmap that the editor then shows. */
    private fun done(editor: IxmeNiaActivity, screen: Activity): Bitmap {
        screen.findViewById<View>(R.id.ds_photo_editor_tool_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Returns RESULT_OK to the editor with the stored intent, which makes onActivityResult
        // show intentResult.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null)
        assertSame(IxmeNiaActivity.intentResult, editor.hdBitmap)
        return editor.hdBitmap
    }

    @Test
    fun cropReturnsTheDraggedArea() {
        val editor = editor(photo)
        // Pressing at (8, 4) and releasing at (24, 20) must keep exactly this 16-by-16 area.
        val expected = Bitmap.createBitmap(editor.hdBitmap, 8, 4, 16, 16)
        val crop = tool(editor, R.id.ds_photo_editor_btn_crop, IxmeNiaCropActivity::class.java)
        touch(crop, 8f, 4f)
        touch(crop, 24f, 20f, MotionEvent.ACTION_UP)
        assertTrue(done(editor, crop).sameAs(expected))
    }

    @Test
    fun stickerStampsAtTheTouch() {
        val editor = editor(photo)
        val screen = tool(editor, R.id.ds_photo_editor_btn_sticker, IxmeNiaStickerActivity::class.java)
        screen.findViewById<ViewGroup>(R.id.ds_photo_editor_tool_controls).getChildAt(0).performClick()
        touch(screen, 8f, 8f)
        val result = done(editor, screen)
        // The sticker's colour shows at the press point, and a pixel far from it is untouched.
        assertEquals(Color.rgb(253, 216, 53), result.getPixel(8, 8))
        assertEquals(photo.getPixel(30, 30), result.getPixel(30, 30))
    }

    @Test
    fun textDrawsNearTheTouchOnly() {
        val editor = editor(image(64, 64) { _, _ -> Color.WHITE })
        val screen = tool(editor, R.id.ds_photo_editor_btn_text, IxmeNiaTextActivity::class.java)
        touch(screen, 32f, 40f)
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast())
        (screen.findViewById<ViewGroup>(R.id.ds_photo_editor_tool_controls).getChildAt(0) as EditText).setText("Hi")
        touch(screen, 32f, 40f)
        val changed = pixels(done(editor, screen)).withIndex().filter { it.value != Color.WHITE }.map { it.index }
        // On a 64-pixel picture the text is 12 high, so every changed pixel lies within 20 of the
        // press on both axes.
        assertTrue(changed.isNotEmpty() && changed.all { abs(it % 64 - 32) < 20 && abs(it / 64 - 40) < 20 })
    }
}

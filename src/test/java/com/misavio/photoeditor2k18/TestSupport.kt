package com.misavio.photoeditor2k18

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import com.ixmenia.sdk.activity.IxmeNiaActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Background tasks and Glide run on real threads; their results reach the main looper. */
fun waitFor(done: () -> Boolean) {
    repeat(500) {
        if (done()) return
        Thread.sleep(20)
        idle()
    }
    throw AssertionError("timed out")
}

fun image(w: Int, h: Int, color: (Int, Int) -> Int): Bitmap =
    Bitmap.createBitmap(IntArray(w * h) { color(it % w, it / w) }, w, h, Bitmap.Config.ARGB_8888)

fun write(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): File {
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(format, 100, it) }
    return file
}

fun home(): HomeActivity = homeController().get()

fun homeController(): ActivityController<HomeActivity> {
    // FileProvider keeps its paths in a static cache, which would point into an earlier test's folders.
    FileProvider::class.java.field<HashMap<*, *>>("sCache").clear()
    return Robolectric.buildActivity(HomeActivity::class.java).setup()
}

/** The editor as HomeActivity starts it on a PNG of the bitmap. */
fun editor(bitmap: Bitmap, toolsToHide: IntArray? = null): IxmeNiaActivity {
    val home = home()
    home.openEditor(Uri.fromFile(write(File(home.cacheDir, "in.png"), bitmap)))
    val intent = shadowOf(home).nextStartedActivity.putExtra("ds_photo_editor_tools_to_hide", toolsToHide)
    return Robolectric.buildActivity(IxmeNiaActivity::class.java, intent).setup().get()
}

fun IxmeNiaActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = (this as? Class<*> ?: javaClass).getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }

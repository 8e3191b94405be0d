/*
 * Finds the launcher activity through the package manager's launch intent, runs it through setup()
 * and renders its decor view into an ARGB_8888 bitmap saved under target, relative to the working
 * directory.
 */
package com.misavio.photoeditor2k18

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Starts the app: the launcher activity runs under Robolectric and its window is written as a PNG. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher class is loaded by name, so this test does not depend on which activity it
        // is.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val view = Robolectric.buildActivity(cls, intent).setup().get().window.decorView
        // The decor view has its size only after setup() has laid it out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/app.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app's window: $file")
    }
}

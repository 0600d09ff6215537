/*
 * Launches MainActivity under Robolectric with native graphics. It does so after startPoster, so
 * the settings already name the new server, and waits until the menu container has rows before
 * reading the window.
 */
package com.galmevio.shifu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galmevio.shifu.view.activity.impl.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the launcher against the Poster replacement and its sample data; prints
 * the texts on the screen and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val stub = startPoster()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The menu fills in asynchronously, so the main looper is run until rows appear.
        waitFor { activity.findViewById<LinearLayout>(R.id.menuContainer).childCount > 0 }
        printTexts(activity.window.decorView)

        val root = activity.window.decorView
        // The window has been laid out by setup(), so its size is known; a zero size would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start.png")
        stub.stop()
    }

    private fun printTexts(view: View) {
        // Skips the whole subtree of any view that is not visible, so hidden texts are not
        // printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}

/*
 * Renders the main screen once so its state can be inspected outside the assertions. It starts
 * MainActivity, lets two seconds of main-looper time pass, draws the window into
 * target/screen.png, and prints the toolbar subtitle and every drawer item title.
 */
package com.galrevo.app.whatsgroup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The start command (mvn -q test -Dtest=StartApp): launches the app, saves its window and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets work posted on the main looper with delays of up to two seconds run before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = act.window.decorView
        // Native graphics mode makes draw write real pixels into this bitmap, which is sized to
        // the decor view after layout.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // Creates the target directory if needed so that writing the file cannot fail on a missing
        // folder.
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Subtitle: " + act.toolbar!!.subtitle)
        val menu = act.nav_view.menu
        for (i in 0 until menu.size()) println("Drawer: " + menu.getItem(i).title)
    }
}

package com.quavazo.mynews360

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as Android does, with the stand-in publisher API running, and shows what the
 * home screen shows: `mvn -B test -Dtest=StartApp` (kept out of the normal test run by the pom).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        startStandIn()
        val splash = launchApp()
        println("Started ${splash.javaClass.simpleName}")
        val home = nextActivity(HomeActivity::class.java)
        // let the blocks load their images and data
        val settle = System.currentTimeMillis() + 5000
        waitFor("the home screen to settle") { System.currentTimeMillis() > settle }

        val root = home.window.decorView
        println("Screen: ${home.javaClass.name}")
        print(root, "  ")

        // The bitmap takes the size of the laid-out decor view. Bitmap.createBitmap rejects a
        // width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/home-screen.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${png.absolutePath}")
    }

    private fun print(v: View, indent: String) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown) return
        // getResourceEntryName throws for ids that are not resource entries. Such views are
        // printed without an id.
        val id = if (v.id != View.NO_ID) try { " #" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = if (v is TextView && v.text.isNotBlank()) " \"${v.text}\"" else ""
        println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), "$indent  ")
    }
}

package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.package_gallery.Activity_Gallery_Images
import com.like.LikeButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Waits for the albums to load, taps one and opens the image screen it starts. */
    private fun album(main: ActivityController<Activity_Main>, index: Int): Activity_Gallery_Images {
        val grid = { main.get().findViewById<RecyclerView>(R.id.gallery_ListView) }
        Backend.waitFor { grid()?.childCount == 2 && ShadowDialog.getShownDialogs().none { it.isShowing } }
        grid().getChildAt(index).performClick()
        main.pause().stop()
        return Robolectric.buildActivity(Activity_Gallery_Images::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
    }

    /** The like count, the page counter and whether the heart is set. */
    private fun state(images: Activity_Gallery_Images) = listOf(text(images.window.decorView, R.id.count_tv),
            text(images.window.decorView, R.id.total_count_tv), images.findViewById<LikeButton>(R.id.heart_button).isLiked)

    private fun like(images: Activity_Gallery_Images) {
        images.findViewById<View>(R.id.heart_button).performClick()
        Backend.waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    private fun back(main: ActivityController<Activity_Main>, images: Activity_Gallery_Images) {
        images.findViewById<View>(R.id.back_lay).performClick()
        assertTrue(images.isFinishing)
        main.restart().resume()
    }

    @Test
    fun likeUnlikeAndShareAnImage() {
        val main = openFromDrawer(R.id.gallery_lay)
        var images = album(main, 0)
        assertEquals("Annual Day", text(images.window.decorView, R.id.header_tv))
        assertEquals(listOf("2", "1/3", false), state(images))
        like(images)
        assertEquals(listOf("3", "1/3", true), state(images))
        back(main, images)

        images = album(main, 0)
        assertEquals(listOf("3", "1/3", true), state(images))
        like(images)
        assertEquals(listOf("2", "1/3", false), state(images))

        images.findViewById<View>(R.id.share_lay).performClick()
        val chooser = shadowOf(images).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("content://com.belrelia.chinmayavidhyalaya.fileprovider/images/image.jpg"),
                share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(File(images.filesDir, "your/path/image.jpg").length() > 0)
    }
}

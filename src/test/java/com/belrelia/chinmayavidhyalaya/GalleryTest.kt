/*
 * Tests the gallery albums in Activity_Main and the Activity_Gallery_Images pager they open.
 * albums waits for two rows and no showing dialog. album taps a row, pauses and stops main, and
 * builds the image screen from the recorded intent, while back finishes that screen and restarts
 * main. state returns the like count, page counter and heart as one list, so every assertion
 * checks all three. Likes are kept per image and per user, and sharing writes an image file and
 * starts a chooser.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.package_gallery.Activity_Gallery_Images
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.like.LikeButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.awt.Color
import java.io.File
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The albums grid, once loaded. */
    private fun albums(main: ActivityController<Activity_Main>): RecyclerView {
        val grid = { main.get().findViewById<RecyclerView>(R.id.gallery_ListView) }
        // Two rows plus no showing dialog mark the albums load as done.
        Backend.waitFor { grid()?.childCount == 2 && ShadowDialog.getShownDialogs().none { it.isShowing } }
        return grid()
    }

    /** Taps an album of the loaded grid and opens the image screen it starts. */
    private fun album(main: ActivityController<Activity_Main>, index: Int): Activity_Gallery_Images {
        albums(main).getChildAt(index).performClick()
        main.pause().stop()
        return Robolectric.buildActivity(Activity_Gallery_Images::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
    }

    /** The like count, the page counter and whether the heart is set. */
    private fun state(images: Activity_Gallery_Images) = listOf(text(images.window.decorView, R.id.count_tv),
            text(images.window.decorView, R.id.total_count_tv), images.findViewById<LikeButton>(R.id.heart_button).isLiked)

    private fun like(images: Activity_Gallery_Images) {
        images.findViewById<View>(R.id.heart_button).performClick()
        // A like sends a request behind a progress dialog. The wait ends once every dialog is
        // closed, so the next state read sees the server's answer.
        Backend.waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    private fun back(main: ActivityController<Activity_Main>, images: Activity_Gallery_Images) {
        images.findViewById<View>(R.id.back_lay).performClick()
        // isFinishing shows the back tap closed the screen, and restarting and resuming main
        // mimics returning to it.
        assertTrue(images.isFinishing)
        main.restart().resume()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the shared image can be told from the placeholder
    fun likeUnlikeAndShareAnImage() {
        val main = openFromDrawer(R.id.gallery_lay)
        var images = album(main, 0)
        assertEquals("Annual Day", text(images.window.decorView, R.id.header_tv))
        // The first album opens on image 1 of 3, which has two likes and is not yet liked by this
        // user.
        assertEquals(listOf("2", "1/3", false), state(images))
        like(images)
        assertEquals(listOf("3", "1/3", true), state(images))
        back(main, images)

        // Reopening the album loads again, and the like is still there. Liking again removes it
        // and lowers the count back to two.
        images = album(main, 0)
        assertEquals(listOf("3", "1/3", true), state(images))
        like(images)
        assertEquals(listOf("2", "1/3", false), state(images))
        val token = SessionManager(images).userDetails["token"]!!
        // No log line captured so far may contain the session token.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(token) })

        // the third image is shared as soon as it is asked for, before its page has loaded it
        images.findViewById<ViewPager>(R.id.image_pager).setCurrentItem(2, false)
        // Share is tapped right after jumping to the third page without animation.
        images.findViewById<View>(R.id.share_lay).performClick()
        Backend.waitFor {
            // Each poll moves the shadow clock on 50 ms so delayed work started by the share can
            // run. peekNextStartedActivity leaves the intent queued for the next line.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            shadowOf(images).peekNextStartedActivity() != null
        }
        val chooser = shadowOf(images).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared URI goes through the app's fileprovider authority to images/image.jpg.
        assertEquals(Uri.parse("content://com.belrelia.chinmayavidhyalaya.fileprovider/images/image.jpg"),
                share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Reads the file behind that URI from filesDir. Its centre pixel must be within 8 of the
        // expected colour on each channel.
        val shared = ImageIO.read(File(images.filesDir, "your/path/image.jpg"))
        val day3 = Color(0x9c, 0xcc, 0x65)
        val pixel = Color(shared.getRGB(shared.width / 2, shared.height / 2))
        assertTrue(listOf(pixel.red - day3.red, pixel.green - day3.green, pixel.blue - day3.blue).all { Math.abs(it) < 8 })
    }

    /** An album's date as the list shows it, in this machine's time zone. */
    private fun day(created: String) = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)
            .format(OffsetDateTime.parse(created).atZoneSameInstant(ZoneId.systemDefault()))

    @Test
    fun albumDatesAndLikesFollowThePageAndTheUser() {
        val main = openFromDrawer(R.id.gallery_lay)
        // Reads title, date and image count of row i. It calls albums each time, so every read
        // waits again for a finished load.
        val row = { i: Int -> listOf(R.id.title_tv, R.id.date_tv, R.id.img_count_tv).map { text(albums(main).getChildAt(i), it) } }
        // The first timestamp is in UTC and the second carries a +05:30 offset. day converts both
        // to the machine's zone before formatting, as the list is expected to.
        assertEquals(listOf("Annual Day", day("2026-11-02T10:15:30.000Z"), "3"), row(0))
        assertEquals(listOf("Sports Meet", day("2026-10-12T08:30:00.000+05:30"), "2"), row(1))
        var images = album(main, 1)
        val pager = images.findViewById<ViewPager>(R.id.image_pager)
        // Moves to the second image, since each page keeps its own count and liked flag.
        pager.setCurrentItem(1, false)
        assertEquals(listOf("1", "2/2", false), state(images))
        like(images)
        pager.setCurrentItem(0, false)
        // Page one still shows its own zero likes, and going back to page two shows the like that
        // was just added.
        assertEquals(listOf("0", "1/2", false), state(images))
        pager.setCurrentItem(1, false)
        assertEquals(listOf("2", "2/2", true), state(images))
        back(main, images)

        // A new main screen from the drawer, on the second album. The count stays at two but the
        // heart is unset, so the liked flag follows the user.
        images = album(openFromDrawer(R.id.gallery_lay), 1)
        images.findViewById<ViewPager>(R.id.image_pager).setCurrentItem(1, false)
        assertEquals(listOf("2", "2/2", false), state(images))
    }
}

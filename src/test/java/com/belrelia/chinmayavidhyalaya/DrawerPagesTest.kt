package com.belrelia.chinmayavidhyalaya

import android.support.v4.widget.DrawerLayout
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.rengwuxian.materialedittext.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.net.ServerSocket
import java.time.Duration

/**
 * Makes a new user on the stand-in and stores its session as Activity_Login does, opens Activity_Main,
 * lets its first fragment load, then taps the drawer entry.
 */
internal fun openFromDrawer(entry: Int): ActivityController<Activity_Main> {
    ProfileUsers.newStudent()
    val main = Robolectric.buildActivity(Activity_Main::class.java).setup()
    // the first fragment's loads: the years, then (after a layout pass) the tabs' lists
    repeat(2) { Backend.waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } } }
    main.get().findViewById<View>(entry).performClick()
    return main
}

@RunWith(RobolectricTestRunner::class)
class DrawerPagesTest {

    /** Waits until Picasso has set the downloaded image; its dispatcher batches results on a delay, so the clock moves on. */
    private fun waitForImage(image: () -> ImageView?) = Backend.waitFor {
        ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        image()?.drawable?.javaClass?.simpleName == "PicassoDrawable"
    }

    @Test
    fun feedbackRefusesAnEmptyMessageAndSendsOne() {
        val main = openFromDrawer(R.id.feedback_lay).get()
        Backend.waitFor { main.findViewById<View>(R.id.edt_message) != null }
        val message = main.findViewById<MaterialEditText>(R.id.edt_message)
        val sent = { Backend.log.count { it == "REQ POST /send_feedback/" } }
        val before = sent()
        for (blank in listOf("", "   ")) {
            message.error = null
            message.setText(blank)
            main.findViewById<View>(R.id.submit_tv).performClick()
            assertEquals("Message field should not be empty", message.error)
        }
        message.setText("Keep the alumni meet in December")
        main.findViewById<View>(R.id.submit_tv).performClick()
        Backend.waitFor { (ShadowDialog.getLatestDialog() as? CustomDialogClass)?.isShowing == true }
        assertEquals("Thank you, Your feedback has been sent successfully.", (ShadowDialog.getLatestDialog() as CustomDialogClass).message)
        assertEquals("", message.text.toString())
        val userId = SessionManager(main).userDetails["user_id"]
        Backend.waitFor { Backend.log.contains("FEEDBACK $userId \"Keep the alumni meet in December\"") }
        assertEquals(before + 1, sent())
    }

    @Test
    fun thoughtOfTheDayAndAboutShowTheStandInsContent() {
        val main = openFromDrawer(R.id.thought_lay).get()
        waitForImage { main.findViewById(R.id.thought_iv) }
        assertEquals("Learning never exhausts the mind.", main.findViewById<TextView>(R.id.thought_tv).text.toString())
        assertEquals("02 Dec 2026", main.findViewById<TextView>(R.id.date_tv).text.toString())

        main.findViewById<View>(R.id.about_lay).performClick()
        waitForImage { main.findViewById(R.id.logo_iv) }
        assertEquals("Greenfield School", main.findViewById<TextView>(R.id.college_name_tv).text.toString())
        assertEquals("1985", main.findViewById<TextView>(R.id.found_on_tv).text.toString())
        val webView = main.findViewById<WebView>(R.id.webView)
        assertEquals(View.VISIBLE, webView.visibility)
        // the description keeps its markup, and the whole page arrives, past the "#" of its colour
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<p>A school that has taught generations of students.") && page.endsWith("</html>"))
    }

    /** Lets answers that are already on their way arrive. */
    private fun settle() {
        val end = System.currentTimeMillis() + 500
        Backend.waitFor { System.currentTimeMillis() > end }
    }

    @Test
    fun aLeftPageKeepsNoDrawerListenerAndGetsNoAnswer() {
        val main = openFromDrawer(R.id.about_lay).get()
        val listeners = DrawerLayout::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        for (entry in listOf(R.id.event_lay, R.id.gallery_lay, R.id.thought_lay, R.id.feedback_lay, R.id.profile_lay,
                R.id.teacher_lay, R.id.about_lay, R.id.home_lay)) {
            main.findViewById<View>(entry).performClick()
            Backend.waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
            assertEquals(2, (listeners.get(Activity_Main.drawer) as List<*>).size) // the main screen's and the page's
        }

        // About's and Profile's requests fail (nothing listens on that port) after the user has moved on
        val live = Root_Domine.domine_name
        for (page in listOf(R.id.about_lay, R.id.profile_lay)) {
            Root_Domine.domine_name = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
            main.findViewById<View>(page).performClick()
            main.supportFragmentManager.executePendingTransactions()
            Root_Domine.domine_name = live
            main.findViewById<View>(R.id.feedback_lay).performClick()
            main.supportFragmentManager.executePendingTransactions()
            settle()
        }

        // the feedback reaches the server, and the user moves on before the thank-you is handled
        // (the main looper stands still until then, so the answer waits for it)
        main.findViewById<MaterialEditText>(R.id.edt_message).setText("See you at the meet")
        main.findViewById<View>(R.id.submit_tv).performClick()
        val userId = SessionManager(main).userDetails["user_id"]
        val end = System.currentTimeMillis() + 10000
        while (!Backend.log.contains("FEEDBACK $userId \"See you at the meet\"")) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
        main.findViewById<View>(R.id.thought_lay).performClick()
        main.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is CustomDialogClass })
    }
}

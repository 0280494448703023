/*
 * Holds the shared MainScreen helpers and tests Activity_Main's header, drawer, navigation, logout
 * and start screen. logIn goes through Activity_Login and returns the intent it starts, and the
 * tests build Activity_Main from that intent. shown reads the fragment in content_frame. The start
 * screen follows sub_fragment only when it is profile and otherwise follows the stored member
 * type.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.belrelia.chinmayavidhyalaya.MainScreen.idle
import com.belrelia.chinmayavidhyalaya.MainScreen.logIn
import com.belrelia.chinmayavidhyalaya.MainScreen.shown
import com.belrelia.chinmayavidhyalaya.MainScreen.slideDrawer
import com.belrelia.chinmayavidhyalaya.package_about.FragmentAbout
import com.belrelia.chinmayavidhyalaya.package_events.FragmentEvents
import com.belrelia.chinmayavidhyalaya.package_feedback.FragmentFeedBack
import com.belrelia.chinmayavidhyalaya.package_gallery.FragmentGallery
import com.belrelia.chinmayavidhyalaya.package_home.FragmentHome
import com.belrelia.chinmayavidhyalaya.package_profile.FragmentProfile
import com.belrelia.chinmayavidhyalaya.package_teachers.FragmentTeachers
import com.belrelia.chinmayavidhyalaya.package_thought_day.Fragment_Thought_Of_Day
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared by the main-screen, students and teachers tests. */
object MainScreen {
    /** Logs a seeded user in through Activity_Login and returns the intent that opens Activity_Main. */
    fun logIn(email: String): Intent {
        // Starts Backend before building the login screen. Every seeded user used with this helper
        // is expected to have the password typed below.
        Backend.start()
        val login = Robolectric.buildActivity(Activity_Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_email).setText(email)
        login.findViewById<EditText>(R.id.edt_pswd).setText("secret1")
        login.findViewById<View>(R.id.submit_button).performClick()
        // Login answers asynchronously. peekNextStartedActivity waits without consuming the
        // intent, so the next line can take it.
        Backend.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /**
     * Returns whatever fragment currently fills content_frame, or null when it is empty.
     */
    fun Activity_Main.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would step it. */
    fun slideDrawer() = repeat(40) { idle(16); Activity_Main.drawer.computeScroll() }

    /**
     * Advances the main looper's clock by ms, one second by default, running every task due in
     * that span.
     */
    fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun mainScreenHeaderDrawerEntriesAndLogout() {
        // A teacher account is logged in, and the drawer header shows that user's name and email.
        val main = Robolectric.buildActivity(Activity_Main::class.java, logIn("suresh@example.com")).setup().get()
        assertEquals("Suresh Kumar", main.drawr_name_tv.text.toString())
        assertEquals("suresh@example.com", main.drawer_email_tv.text.toString())
        // Picasso batches its results on a delay of the shadow clock, so the wait moves the clock on.
        Backend.waitFor { idle(200); (main.drawer_profile_iv.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        // Once the 64-pixel bitmap has loaded, tapping it opens a zoom dialog, which cancel
        // closes.
        main.drawer_profile_iv.performClick()
        val zoom = ShadowDialog.getLatestDialog()
        assertTrue(zoom.isShowing && zoom.findViewById<View>(R.id.mzoomView) != null)
        zoom.findViewById<View>(R.id.cancel_lay).performClick()

        // A teacher account starts on FragmentTeachers.
        assertTrue(main.shown() is FragmentTeachers)
        val menu = main.shown()!!.view!!.findViewById<View>(R.id.side_menu_lay)
        // Each menu tap toggles the drawer. slideDrawer steps 40 frames of 16 ms so the slide
        // completes before isDrawerOpen is checked.
        menu.performClick(); slideDrawer()
        assertTrue(Activity_Main.drawer.isDrawerOpen(Gravity.START))
        menu.performClick(); slideDrawer()
        assertFalse(Activity_Main.drawer.isDrawerOpen(Gravity.START))

        for ((entry, screen) in listOf(R.id.home_lay to FragmentHome::class, R.id.teacher_lay to FragmentTeachers::class,
                R.id.profile_lay to FragmentProfile::class, R.id.event_lay to FragmentEvents::class,
                R.id.gallery_lay to FragmentGallery::class, R.id.thought_lay to Fragment_Thought_Of_Day::class,
                R.id.feedback_lay to FragmentFeedBack::class, R.id.about_lay to FragmentAbout::class)) {
            // Each entry should put its fragment in content_frame within a second of idle time.
            main.findViewById<View>(entry).performClick(); idle()
            assertTrue(screen.isInstance(main.shown()))
            // Lets the screen's own load finish (its progress dialog closes) before the next entry.
            Backend.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        }

        // Logout asks first. Cancel keeps the session and the screen, while accept clears the
        // session, finishes main and starts Activity_Login.
        main.logout_lay.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_tv).performClick()
        assertTrue(SessionManager(main).isLoggedIn && !main.isFinishing)
        main.logout_lay.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.accept_tv).performClick()
        assertFalse(SessionManager(main).isLoggedIn)
        assertTrue(main.isFinishing)
        assertEquals(Activity_Login::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun startFragmentFollowsSubFragmentThenMemberType() {
        val student = logIn("anita@example.com")
        // Each call builds a new main screen from the given intent and returns the fragment it
        // shows.
        fun start(intent: Intent) = Robolectric.buildActivity(Activity_Main::class.java, intent).setup().get().shown()
        assertTrue(start(student) is FragmentHome)
        // A copy of the intent with sub_fragment set to profile opens FragmentProfile. The events
        // value is not honoured and falls back to the student's home screen.
        assertTrue(start(Intent(student).putExtra("sub_fragment", "profile")) is FragmentProfile)
        assertTrue(start(Intent(student).putExtra("sub_fragment", "events")) is FragmentHome)
        val teacher = logIn("lakshmi@example.com")
        assertTrue(start(teacher) is FragmentTeachers)
        // An empty sub_fragment falls back to the member type, so the teacher still starts on
        // FragmentTeachers.
        assertTrue(start(Intent(teacher).putExtra("sub_fragment", "")) is FragmentTeachers)
        // Clearing the stored member type sends even the teacher intent to FragmentHome.
        SessionManager(org.robolectric.RuntimeEnvironment.getApplication()).update_member_type("")
        assertTrue(start(teacher) is FragmentHome)
    }
}

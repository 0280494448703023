/*
 * Robolectric tests of the teacher list. open() builds Activity_Main from the logIn intent, opens
 * Teachers from the drawer and keeps the FragmentTeachers. rows() and names() read its laid-out
 * rows. details() searches by name, clicks the first row and builds the details activity from the
 * recorded intent. main and teachers must be set before any helper runs, either by open() or
 * directly, as the back-press test does.
 */
package com.belrelia.chinmayavidhyalaya

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.MainScreen.idle
import com.belrelia.chinmayavidhyalaya.MainScreen.logIn
import com.belrelia.chinmayavidhyalaya.MainScreen.shown
import com.belrelia.chinmayavidhyalaya.package_teachers.Activity_Teachers_Details
import com.belrelia.chinmayavidhyalaya.package_teachers.FragmentTeachers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TeachersTest {

    private lateinit var main: Activity_Main
    private lateinit var teachers: FragmentTeachers

    /** Logs in, opens Teachers from the drawer and waits for the list. */
    private fun open(email: String) {
        main = Robolectric.buildActivity(Activity_Main::class.java, logIn(email)).setup().get()
        main.teacher_lay.performClick(); idle(100)
        teachers = main.shown() as FragmentTeachers
        Backend.waitFor { teachers.teacher_ListView.adapter != null }
    }

    private fun rows(): List<View> {
        idle(100)
        val list = teachers.teacher_ListView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.name_tv).text.toString() }

    private fun details(name: String): Activity_Teachers_Details {
        teachers.edt_search.setText(name)
        // The search must leave the wanted teacher as the first row; a query that matches several
        // opens whichever comes first.
        rows()[0].performClick()
        return Robolectric.buildActivity(Activity_Teachers_Details::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun teachersListSearchAndDetails() {
        open("anita@example.com")
        // containsAll, so more teachers may be listed.
        assertTrue(names().containsAll(listOf("Suresh Kumar", "Lakshmi Iyer")))
        val lakshmi = details("lakshmi")
        assertEquals("Lakshmi Iyer", lakshmi.name_tv.text.toString())
        assertEquals("English", lakshmi.department_tv.text.toString())
        assertEquals(View.GONE, lakshmi.privacy_hide_lay.visibility)
    }

    @Test
    fun searchFiltersByTrimmedNameIgnoringCaseAndClearingRestores() {
        open("suresh@example.com")
        val all = names()
        teachers.edt_search.setText(" KUMAR  ")
        // " KUMAR  " is trimmed, matched without regard to case and found in the surname.
        assertEquals(listOf("Suresh Kumar"), names())
        teachers.edt_search.setText("zzz")
        assertEquals(emptyList<String>(), names())
        teachers.edt_search.setText("")
        assertEquals(all, names())
    }

    @Test
    fun teachersThatArriveAfterBackClosedTheProgressAreListedAndSearched() {
        main = Robolectric.buildActivity(Activity_Main::class.java, logIn("anita@example.com")).setup().get()
        main.teacher_lay.performClick()
        // Commits the fragment at once, without the idle(100) that open() uses, so the dialog can
        // be cancelled before the list is waited for.
        main.supportFragmentManager.executePendingTransactions()
        teachers = main.shown() as FragmentTeachers
        teachers.pDialog.cancel() // back, before the list has come
        // The list must still be filled after the cancel, and search must still work on it.
        Backend.waitFor { teachers.teacher_ListView.adapter != null }
        teachers.edt_search.setText("kumar")
        assertEquals(listOf("Suresh Kumar"), names())
    }

    @Test
    fun privateDetailsShowOnlyWhenTheTeacherDidNotHideThemAndPhotoZooms() {
        open("lakshmi@example.com")
        val suresh = details("suresh")
        assertEquals("Mathematics", suresh.department_tv.text.toString())
        assertEquals(View.VISIBLE, suresh.privacy_hide_lay.visibility)
        assertEquals("+919876500004", suresh.phone_tv.text.toString())
        assertEquals("School Quarters, Kochi", suresh.address_tv.text.toString())
        // Each check calls idle(200) so the photo can load. as? turns any drawable that is not a
        // BitmapDrawable into null, which keeps the condition false until a 64-pixel-wide bitmap
        // is shown.
        Backend.waitFor { idle(200); (suresh.profile_iv.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        suresh.profile_iv.performClick()
        // The tap must show a dialog, the latest one, that holds the zoom view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.mzoomView) != null)
    }
}

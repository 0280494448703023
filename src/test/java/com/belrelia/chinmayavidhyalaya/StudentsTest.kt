/*
 * Robolectric tests of the student list by pass-out year. home() builds Activity_Main from the
 * logIn intent, opens Home from the drawer and returns the year tabs. tab() gets the selected
 * year's Home_Tab_Fragment. rows() and names() read the rows the ListView has laid out. details()
 * clicks a row and builds the details activity from the intent that click recorded. home() must
 * run first, because it sets main.
 */
package com.belrelia.chinmayavidhyalaya

import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.MainScreen.idle
import com.belrelia.chinmayavidhyalaya.MainScreen.logIn
import com.belrelia.chinmayavidhyalaya.MainScreen.shown
import com.belrelia.chinmayavidhyalaya.package_home.Activity_Home_Student_Details
import com.belrelia.chinmayavidhyalaya.package_home.FragmentHome
import com.belrelia.chinmayavidhyalaya.package_home.Home_Tab_Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentsTest {

    /**
     * Set only in home(); tab() and details() read it, so calling either of them first throws.
     */
    private lateinit var main: Activity_Main

    /** Logs in, opens Home from the drawer and waits for the year tabs. */
    private fun home(email: String): TabLayout {
        main = Robolectric.buildActivity(Activity_Main::class.java, logIn(email)).setup().get()
        main.home_lay.performClick(); idle(100)
        val tabs = main.shown()!!.view!!.findViewById<TabLayout>(R.id.result_tabs)
        Backend.waitFor { tabs.tabCount > 0 }
        return tabs
    }

    /** The tab of the selected year, once its students (or its error text) have arrived. */
    private fun tab(tabs: TabLayout): Home_Tab_Fragment {
        val tab = (main.shown() as FragmentHome).adapter_tab.getItem(tabs.selectedTabPosition) as Home_Tab_Fragment
        // Either outcome ends the wait: an adapter for a year with students, or a visible error_tv
        // for an empty one. Because of &&, the list and the error text are read only once view is
        // non-null.
        Backend.waitFor { tab.view != null && (tab.student_ListView.adapter != null || tab.error_tv.visibility == View.VISIBLE) }
        return tab
    }

    private fun rows(tab: Home_Tab_Fragment): List<View> {
        idle(100)
        val list = tab.student_ListView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(tab: Home_Tab_Fragment) = rows(tab).map { it.findViewById<TextView>(R.id.name_tv).text.toString() }

    private fun details(row: View): Activity_Home_Student_Details {
        row.performClick()
        // Robolectric records the intent the click starts instead of launching it.
        // nextStartedActivity takes that intent off the queue, and setup() creates and resumes the
        // details screen from it.
        return Robolectric.buildActivity(Activity_Home_Student_Details::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun studentsOfThePassOutYearSearchAndDetails() {
        val tabs = home("anita@example.com")
        assertEquals(listOf("2016", "2017", "2018", "2019", "2020"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The 2018 tab, index 2 of the five years, is preselected, and the header below shows the
        // same year.
        assertEquals("2018", tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        val tab = tab(tabs)
        // containsAll, so other students of the year may be listed too.
        assertTrue(names(tab).containsAll(listOf("Anita Menon", "Rahul Nair")))
        tab.edt_search.setText("rahul")
        assertEquals(listOf("Rahul Nair"), names(tab))
        val rahul = details(rows(tab)[0])
        assertEquals("2018 STUDENT", rahul.header_tv.text.toString())
        assertEquals("Rahul Nair", rahul.name_tv.text.toString())
        assertEquals("Accountant", rahul.profession_tv.text.toString())
        assertEquals(View.GONE, rahul.privacy_hide_lay.visibility)
    }

    @Test
    fun searchFiltersByTrimmedNameIgnoringCaseAndClearingRestores() {
        val tab = tab(home("anita@example.com"))
        val all = names(tab)
        tab.edt_search.setText("  ANITA ")
        // Spaces around the query are trimmed and upper case is ignored, so "  ANITA " matches
        // only one name.
        assertEquals(listOf("Anita Menon"), names(tab))
        tab.edt_search.setText("nair")
        // "nair" is a surname, so a match can fall anywhere in the name, not only at its start.
        assertEquals(listOf("Rahul Nair"), names(tab))
        tab.edt_search.setText("zzz")
        assertEquals(emptyList<String>(), names(tab))
        tab.edt_search.setText("")
        // Clearing the query restores every row, in the order captured above.
        assertEquals(all, names(tab))
    }

    @Test
    fun privateDetailsShowOnlyWhenTheStudentDidNotHideThem() {
        val tab = tab(home("rahul@example.com"))
        tab.edt_search.setText("anita")
        val anita = details(rows(tab)[0])
        assertEquals(View.VISIBLE, anita.privacy_hide_lay.visibility)
        assertEquals("anita@example.com", anita.email_tv.text.toString())
        assertEquals("+919876500001", anita.phone_tv.text.toString())
        assertEquals("14 Mar 2000", anita.dob_tv.text.toString())
    }

    @Test
    fun noPassOutYearSelectsTheFirstTabAndAnEmptyYearShowsTheErrorText() {
        val tabs = home("suresh@example.com")
        assertEquals(0, tabs.selectedTabPosition)
        // Index 4 is the last of the five tabs. That year has no students, so tab() returns once
        // the error text shows.
        tabs.getTabAt(4)!!.select()
        val empty = tab(tabs)
        assertEquals(View.VISIBLE, empty.error_tv.visibility)
        assertEquals(View.GONE, empty.student_ListView.visibility)
    }
}

/*
 * Exercises the events list in Activity_Main and the Activity_Event_Details screen it starts. grid
 * waits for three loaded cards and no showing dialog. details taps a card, pauses and stops main
 * as a real screen change would, and builds the details activity from the recorded intent. answer
 * drives the confirmation dialogs and brings main back with restart and resume. After each round
 * trip the tests check the interest count and the card colour, and a hand-edited event checks that
 * an unexpected date form leaves day and month blank.
 */
package com.belrelia.chinmayavidhyalaya

import android.support.v4.graphics.ColorUtils
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Gallery
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.package_events.Activity_Event_Details
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Event_Array
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    /**
     * Finds a TextView under the given root by id and returns its text as a String.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The events grid, once loaded. */
    private fun grid(main: ActivityController<Activity_Main>): RecyclerView {
        val grid = { main.get().findViewById<RecyclerView>(R.id.event_ListView) }
        // A count of three children plus no showing dialog marks the load as finished. The lambda
        // looks the view up again on each poll, and the safe call covers a RecyclerView that is
        // not there yet.
        Backend.waitFor { grid()?.childCount == 3 && ShadowDialog.getShownDialogs().none { it.isShowing } }
        return grid()
    }

    /** Taps a card of the loaded grid and opens the details screen it starts. */
    private fun details(main: ActivityController<Activity_Main>, index: Int): Activity_Event_Details {
        grid(main).getChildAt(index).performClick()
        // Main is paused and stopped before the details screen is built, so the later restart and
        // resume run main's return path as they would after a real screen change.
        main.pause().stop()
        // nextStartedActivity removes the intent the click recorded, so each tap can be consumed
        // once only.
        return Robolectric.buildActivity(Activity_Event_Details::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
    }

    /** Taps the button, answers Yes, waits for the stand-in's answer and taps Done, which goes back. */
    private fun answer(main: ActivityController<Activity_Main>, details: Activity_Event_Details, question: String) {
        details.findViewById<View>(R.id.submit_tv).performClick()
        // The question dialog's message is checked before Yes is tapped.
        val ask = ShadowDialog.getLatestDialog() as CustomDialogClass
        assertEquals(question, ask.message)
        ask.findViewById<View>(R.id.accept_tv).performClick()
        // Polls until the latest dialog carries the success message. The reply is asynchronous, so
        // that dialog appears only once the backend has answered.
        Backend.waitFor { (ShadowDialog.getLatestDialog() as? CustomDialogClass)?.message == "Successfully sent your request on this event" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.accept_tv).performClick()
        assertTrue(details.isFinishing)
        main.restart().resume()
    }

    /** The card's colour, once the Attend text on it is checked to read clearly (4.5:1 or better). */
    private fun cardColour(details: Activity_Event_Details): Int {
        // Reads the card's default background colour. calculateContrast gives the luminance ratio
        // of the text and card colours, and the test accepts 4.5 or more.
        val card = details.findViewById<CardView>(R.id.card_lay).cardBackgroundColor.defaultColor
        assertTrue(ColorUtils.calculateContrast(details.findViewById<TextView>(R.id.submit_tv).currentTextColor, card) >= 4.5)
        return card
    }

    @Test
    fun attendAndWithdrawFromAnEvent() {
        val main = openFromDrawer(R.id.event_lay)
        var details = details(main, 0)
        assertEquals("School Auditorium", text(details.window.decorView, R.id.location_tv))
        assertEquals("Interested 2", text(details.window.decorView, R.id.interest_tv))
        assertEquals(details.getColor(R.color.app_color), cardColour(details))
        // After attending, the same event is expected to show one more interested user, three
        // gallery images and the grey card. Withdrawing restores the earlier count and the app
        // colour.
        answer(main, details, "Attending in this event?")

        details = details(main, 0)
        assertEquals("Interested 3", text(details.window.decorView, R.id.interest_tv))
        assertEquals(3, details.findViewById<Gallery>(R.id.gallery).adapter.count)
        assertEquals(details.getColor(R.color.gray_bg), cardColour(details))
        answer(main, details, "Not attending in this event?")

        details = details(main, 0)
        assertEquals("Interested 2", text(details.window.decorView, R.id.interest_tv))
        assertEquals(details.getColor(R.color.app_color), cardColour(details))
    }

    @Test
    fun datesDescriptionAndInterestFollowTheEventAndTheUser() {
        val first = openFromDrawer(R.id.event_lay)
        // Reads four fields of the second card, whose date is shown split into day and short
        // month.
        assertEquals(listOf("15", "Jan", "Sports Day", "08:00 AM - 05:00 PM"),
                listOf(R.id.date_tv, R.id.month_tv, R.id.title_tv, R.id.time_tv).map { text(grid(first).getChildAt(1), it) })
        var details = details(first, 1)
        assertEquals(listOf("15", "Jan"), listOf(R.id.date_tv, R.id.month_tv).map { text(details.window.decorView, it) })
        // the description keeps its markup, and the whole page arrives, past the "#" of its colour
        val page = shadowOf(details.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<p>Friendly matches between batches.</p>") && page.endsWith("</html>"))
        // This event has no images, so its gallery section is hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.gallery_lay).visibility)
        answer(first, details, "Attending in this event?")

        // A second drawer opening builds a new main screen. The count of one shows the earlier
        // answer was counted, while the app colour shows the card is not marked as attending here.
        val second = openFromDrawer(R.id.event_lay)
        details = details(second, 1)
        assertEquals("Interested 1", text(details.window.decorView, R.id.interest_tv))
        assertEquals(details.getColor(R.color.app_color), cardColour(details))

        // an event whose date has another form shows blank day and month instead of closing
        second.restart().resume()
        // Taps the first card but stops before the details screen is built, so the intent's event
        // list can be edited first.
        grid(second).getChildAt(0).performClick()
        val open = shadowOf(second.get()).nextStartedActivity
        // The extra comes back as a serialized list, and the cast to ArrayList<*> is unchecked.
        val events = open.getSerializableExtra("event_array") as ArrayList<*>
        // date_st is private, so it is set by reflection. putExtra then writes the edited list
        // back into the intent that the details screen reads.
        Event_Array::class.java.getDeclaredField("date_st").apply { isAccessible = true }.set(events[0], "20/12/2026")
        open.putExtra("event_array", events)
        details = Robolectric.buildActivity(Activity_Event_Details::class.java, open).setup().get()
        // A blank day and month, with the location still filled, show the screen skipped the date
        // and kept running.
        assertEquals(listOf("", "", "School Auditorium"),
                listOf(R.id.date_tv, R.id.month_tv, R.id.location_tv).map { text(details.window.decorView, it) })
    }
}

/*
 * Drives the three-page tutorial pager with its skip and get-started buttons. Each skip moves one
 * page and the dots follow. The last page swaps skip for get-started, and moving back restores
 * skip. Get-started opens Activity_SignUp and finishes the tutorial.
 */
package com.belrelia.chinmayavidhyalaya

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.rd.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Test
    fun skipStepsThroughThreeSlidesDotsFollowAndGetStartedOpensSignUp() {
        val tutorial = Robolectric.buildActivity(Activity_Tutorial_Screen::class.java).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        val dots = tutorial.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        val skip = tutorial.findViewById<View>(R.id.skip_tv)
        val start = tutorial.findViewById<View>(R.id.getStart_tv)
        assertEquals(View.VISIBLE to View.GONE, skip.visibility to start.visibility)
        skip.performClick()
        assertEquals(1 to 1, pager.currentItem to dots.selection)
        // on the middle page all three slides are in the pager
        val slides = (0 until pager.childCount).map { shadowOf(pager.getChildAt(it).findViewById<ImageView>(R.id.slide_iv).drawable).createdFromResId }
        // createdFromResId names the resource each drawable came from, and comparing sets ignores
        // the order of the pager's children.
        assertEquals(setOf(R.drawable.pager_1, R.drawable.pager2, R.drawable.pager3), slides.toSet())
        skip.performClick()
        assertEquals(2 to 2, pager.currentItem to dots.selection)
        assertEquals(View.GONE to View.VISIBLE, skip.visibility to start.visibility)

        // Setting currentItem, not a skip click, shows that the dots and buttons follow any page
        // change.
        pager.currentItem = 0 // a swipe back
        assertEquals(0, dots.selection)
        assertEquals(View.VISIBLE to View.GONE, skip.visibility to start.visibility)
        pager.currentItem = 2
        start.performClick()
        assertEquals(Activity_SignUp::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        // isFinishing is true once finish() has been called.
        assertTrue(tutorial.isFinishing)
    }
}

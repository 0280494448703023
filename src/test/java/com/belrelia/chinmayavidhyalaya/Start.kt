package com.belrelia.chinmayavidhyalaya

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under Robolectric, which is its host here (README: "Start the app"): starts the
 * server's stand-in, launches the activity that the manifest's MAIN/LAUNCHER intent names, lets
 * the splash's delay pass and prints the screen that opened with the text it shows. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        println("server's stand-in at " + Backend.start())
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        launcher.setClassName(info.packageName, info.name)
        var screen: Activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launcher).setup().get()
        println("launched " + screen.javaClass.simpleName)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(screen).nextStartedActivity
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("screen: " + screen.javaClass.simpleName)
        printTexts(screen.window.decorView, "")
    }

    /** Prints the text of every text view, and the rows of every list, hidden ones marked. */
    private fun printTexts(view: View, hidden: String) {
        val mark = if (view.visibility == View.VISIBLE) hidden else "(hidden) "
        when (view) {
            is TextView -> if (view.text.isNotBlank() || !view.hint.isNullOrBlank())
                println("  $mark${view.text.ifBlank { "[" + view.hint + "]" }}")
            is RecyclerView -> view.adapter?.let { adapter ->
                println("  ${mark}list of ${adapter.itemCount}:")
                for (i in 0 until adapter.itemCount) {
                    val holder = adapter.createViewHolder(view, adapter.getItemViewType(i))
                    adapter.bindViewHolder(holder, i)
                    printTexts(holder.itemView, "$mark  ")
                }
            }
            is ViewGroup -> for (i in 0 until view.childCount) printTexts(view.getChildAt(i), mark)
        }
    }
}

package com.belrelia.chinmayavidhyalaya

import android.os.Looper
import android.support.v4.content.FileProvider
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.squareup.picasso.PicassoProvider
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Test helper: starts the server's stand-in (stubs/backend) once per test JVM on 127.0.0.1,
 * points Root_Domine.domine_name at it, and lets a test wait for Volley's answers.
 */
object Backend {
    private var url: String? = null
    val log = CopyOnWriteArrayList<String>()

    fun start(): String {
        if (url == null) {
            val script = System.getProperty("backend.script") ?: File("stubs/backend/server.js").absolutePath
            val process = ProcessBuilder("node", script, "0").redirectErrorStream(true).start()
            val reader = process.inputStream.bufferedReader()
            val port = generateSequence { reader.readLine() }.first { it.startsWith("LISTENING ") }.substringAfter(' ')
            Thread { reader.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            url = "http://127.0.0.1:$port/"
        }
        Root_Domine.domine_name = url
        // Robolectric installs no content providers; Picasso needs its own to start.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // FileProvider keeps its roots in a static map, but each test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return url!!
    }

    /** Posts a form to the stand-in, as Volley sends the app's getParams, and gives the answer. */
    fun post(path: String, vararg form: Pair<String, String>): JSONObject {
        val connection = URL(start() + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** The last verification code that the stand-in "mailed" to this address. */
    fun code(email: String): String {
        waitFor { log.any { it.startsWith("CODE $email ") } }
        return log.last { it.startsWith("CODE $email ") }.substringAfterLast(' ')
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

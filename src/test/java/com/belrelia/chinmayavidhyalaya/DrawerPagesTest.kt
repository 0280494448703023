package com.belrelia.chinmayavidhyalaya

import android.view.View
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Sends a form POST to the stand-in, as Volley does for the app, and gives the answer's body. */
private fun post(path: String, vararg form: Pair<String, String>): String {
    val connection = URL(Backend.start() + path).openConnection() as HttpURLConnection
    connection.doOutput = true
    connection.outputStream.use { out ->
        out.write(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
    }
    return connection.inputStream.bufferedReader().readText()
}

/** Registers and verifies a new user on the stand-in. */
internal fun newUser(email: String = "user${System.nanoTime()}@example.com"): String {
    post("register", "name" to "Test User", "email_id" to email, "password" to "secret1", "mobile_no" to "9000000000",
            "member_type" to "Student", "pass_out" to "2010", "department" to "d1", "country_code" to "+91")
    post("verification", "email_id" to email, "verification_code" to Backend.code(email))
    return email
}

/**
 * Logs the user in on the stand-in and stores the session as Activity_Login does, opens Activity_Main,
 * lets its first fragment load, then taps the drawer entry.
 */
internal fun openFromDrawer(entry: Int, email: String = newUser()): ActivityController<Activity_Main> {
    val answer = JSONObject(post("login", "email_id" to email, "password" to "secret1"))
    val user = answer.getJSONArray("data").getJSONObject(0)
    SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user.getString("name"), user.getString("email_id"),
            user.getString("mobile_no"), user.getString("profile_image"), "0", user.getString("member_type"),
            user.getString("pass_out"), user.getString("_id"), answer.getString("token"), "", user.getString("department_id"), "")
    val main = Robolectric.buildActivity(Activity_Main::class.java).setup()
    Backend.waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
    main.get().findViewById<View>(entry).performClick()
    return main
}

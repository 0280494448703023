/*
 * Tests Activity_Login against Backend, starting the backend and building the screen before each
 * test. submit clears both field errors, types the pair and returns both errors, so each local
 * check is asserted by which field it flags. A verified account stores a session and opens
 * Activity_Main. An unverified one goes to Activity_OTP with its credentials, and a refusal shows
 * a dialog and starts nothing.
 */
package com.belrelia.chinmayavidhyalaya

import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: Activity_Login

    @Before
    fun open() {
        Backend.start()
        login = Robolectric.buildActivity(Activity_Login::class.java).setup().get()
    }

    /** Types the pair, taps submit and gives the errors shown on the two fields. */
    private fun submit(email: String, password: String): Pair<String?, String?> {
        // Clearing both errors first stops a passing call from returning an earlier call's
        // message.
        login.edt_email.error = null
        login.edt_pswd.error = null
        login.edt_email.setText(email)
        login.edt_pswd.setText(password)
        login.submit_button.performClick()
        return login.edt_email.error?.toString() to login.edt_pswd.error?.toString()
    }

    @Test
    fun verifiedAccountStoresTheSessionAndOpensMain() {
        val email = AuthSteps.email("login")
        AuthSteps.register(email)
        // Verifies the new account directly on the backend with the code it issued, so the login
        // takes the verified branch.
        Backend.post("verification", "email_id" to email, "verification_code" to Backend.code(email))
        submit(email, "secret9")
        val main = AuthSteps.next(login)
        assertEquals(Activity_Main::class.java.name, main.component!!.className)
        assertTrue(login.isFinishing)
        assertTrue(SessionManager(login).isLoggedIn)
        val user = SessionManager(login).userDetails
        // Seven session entries are compared in one list, and the image entry is expected to be
        // empty.
        assertEquals(listOf("Ravi Varma", email, "9876543210", "", "Student", "2017", "d3"),
                listOf("name", "email", "mobile_number", "image", "member_type", "pass_out", "student_dept").map { user[it] })
        val id = user["user_id"]
        // Fetches the profile with the stored token and user_id. Getting the same email back shows
        // the server accepts the saved credentials.
        val profile = Backend.post("profile/$id/?token=${user["token"]}&user_id=$id")
        assertEquals(email, profile.getJSONArray("data").getJSONObject(0).getString("email_id"))
    }

    @Test
    fun checksSendNothingAndEachServerAnswerTakesItsBranch() {
        // An email of only spaces, an address with nothing after the at sign and a password of
        // only spaces each flag a single field. The email is checked before the password.
        assertEquals("Enter your email ID." to null, submit(" ", "secret1"))
        assertEquals("Enter valid email id" to null, submit("anita@", "secret1"))
        assertEquals(null to "Enter your password", submit("anita@example.com", " "))
        assertEquals(null, ShadowDialog.getLatestDialog()) // no progress dialog: nothing sent

        submit("anita@example.com", "wrong1")
        val refused = AuthSteps.dialog()
        assertEquals("Invalid email or password", refused.message)
        AuthSteps.press(refused, R.id.accept_tv)
        // After the refusal no screen is started and no session is stored.
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertFalse(SessionManager(login).isLoggedIn)

        val email = AuthSteps.email("pending")
        // This account is registered but not verified, so login is expected to open the OTP
        // screen.
        AuthSteps.register(email)
        submit(email, "secret9")
        val otp = AuthSteps.next(login)
        assertEquals(Activity_OTP::class.java.name, otp.component!!.className)
        assertEquals(email to "secret9", otp.getStringExtra("email_st") to otp.getStringExtra("password"))
        assertFalse(SessionManager(login).isLoggedIn)
    }
}

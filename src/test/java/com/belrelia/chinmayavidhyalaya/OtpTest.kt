/*
 * Drives the one-time-code screen against Backend. Each test registers a fresh student through
 * AuthSteps, opens Activity_OTP with the email and password extras that sign-up passes, and types
 * a code into otpView. The right code brings a success dialog whose accept button starts
 * Activity_Login, and a login with that password then succeeds. A wrong code shows the server's
 * message and leaves the screen open, and resend makes Backend issue a second code.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OtpTest {

    /** Registers a new student with the stand-in and opens the OTP screen as sign-up does. */
    private fun otpScreenFor(email: String): Activity_OTP {
        AuthSteps.register(email)
        val intent = Intent(RuntimeEnvironment.getApplication(), Activity_OTP::class.java)
                .putExtra("email_st", email).putExtra("password", "secret9")
        return Robolectric.buildActivity(Activity_OTP::class.java, intent).setup().get()
    }

    @Test
    fun issuedCodeTypedInVerifiesAndDialogOpensLogin() {
        val email = AuthSteps.email("otp")
        val otp = otpScreenFor(email)
        otp.otpView.setText(Backend.code(email))
        val done = AuthSteps.dialog()
        assertEquals("Registered Successfully!", done.title)
        AuthSteps.press(done, R.id.accept_tv)
        assertEquals(Activity_Login::class.java.name, AuthSteps.next(otp).component!!.className)
        assertTrue(otp.isFinishing)
        assertEquals("success", Backend.post("login", "email_id" to email, "password" to "secret9").getString("result"))
    }

    @Test
    fun wrongCodeShowsServerWordsAndResendIssuesANewCodeThroughLogin() {
        val email = AuthSteps.email("resend")
        val otp = otpScreenFor(email)
        val first = Backend.code(email)
        // Uses whichever of two fixed codes differs from the issued one, so the entry is wrong
        // whatever code Backend chose.
        otp.otpView.setText(if (first == "1234") "4321" else "1234")
        val wrong = AuthSteps.dialog()
        assertEquals("Invalid verification code", wrong.message)
        AuthSteps.press(wrong, R.id.accept_tv)
        assertFalse(otp.isFinishing)

        otp.resend_tv.performClick()
        // Registration logged the first CODE line for this address, so a count of two means resend
        // made Backend issue a new code.
        Backend.waitFor { Backend.log.count { it.startsWith("CODE $email ") } == 2 }
        assertEquals("email verification is pending", AuthSteps.dialog().message)
    }
}

/*
 * Tests Activity_Forgot_Password as reached from the login screen's link. Each test starts
 * Backend, opens Activity_Login, taps the forgot link and builds the next screen from the intent
 * AuthSteps.next returns. submit clears the old error before typing, so each call reports only its
 * own result. Local checks set a field error and send nothing, while the server's answers arrive
 * as dialogs.
 */
package com.belrelia.chinmayavidhyalaya

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    private lateinit var forgot: Activity_Forgot_Password

    @Before
    fun openFromLogin() {
        Backend.start()
        val login = Robolectric.buildActivity(Activity_Login::class.java).setup().get()
        login.forgot_pswd.performClick()
        forgot = Robolectric.buildActivity(Activity_Forgot_Password::class.java, AuthSteps.next(login)).setup().get()
    }

    private fun submit(email: String): String? {
        // Without this reset, a call whose checks pass would still return the previous call's
        // error.
        forgot.edt_email.error = null
        forgot.edt_email.setText(email)
        forgot.submit_button.performClick()
        return forgot.edt_email.error?.toString()
    }

    @Test
    fun registeredEmailGetsTheSuccessDialogWhoseButtonClosesTheScreen() {
        assertEquals(null, submit("divya@example.com"))
        val sent = AuthSteps.dialog()
        assertEquals("Please wait..!, Will send an email to change your password.", sent.message)
        // Backend.log records outgoing mail, and this entry shows the request reached the server
        // with the typed address.
        assertTrue(Backend.log.contains("MAIL forgotpassword divya@example.com"))
        AuthSteps.press(sent, R.id.accept_tv)
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun emptyAndMalformedEmailsSendNothingAndUnknownOneIsRefused() {
        assertEquals("Enter your email id", submit(""))
        assertEquals("Enter valid email id", submit("divya.example.com"))
        // A null latest dialog means no progress dialog was ever shown.
        assertEquals(null, ShadowDialog.getLatestDialog()) // no progress dialog: nothing sent

        // An address built by AuthSteps.email that no account uses passes the local checks, so the
        // field has no error and the refusal comes as a dialog.
        assertEquals(null, submit(AuthSteps.email("nobody")))
        val refused = AuthSteps.dialog()
        assertEquals("Enter registered email ID", refused.message)
        AuthSteps.press(refused, R.id.accept_tv)
        // Dismissing the refusal leaves the screen open for another try.
        assertFalse(refused.isShowing)
        assertFalse(forgot.isFinishing)
    }
}

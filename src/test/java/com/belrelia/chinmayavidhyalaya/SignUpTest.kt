/*
 * Drives Activity_SignUp against Backend, and AuthSteps holds helpers that the OTP test reuses.
 * Before each test the screen opens and the test waits until the year and standard lists have
 * loaded, since both pickers fill from Backend. pick opens a field's RecyclerView and taps a row,
 * and fill sets the text fields. On submit the screen checks the fields in a fixed order and sends
 * nothing until every check passes. A successful register opens Activity_OTP, and a refused one
 * shows the server's message in CustomDialogClass.
 */
package com.belrelia.chinmayavidhyalaya

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps shared by the sign-up, verification, login and forgotten-password tests. */
internal object AuthSteps {
    /**
     * The nanoTime suffix gives each call a new address, so registering never meets "Email already
     * exists" by chance.
     */
    fun email(tag: String) = "$tag${System.nanoTime()}@example.com"

    /** The app's own dialog (CustomDialogClass) once it shows. */
    fun dialog(): CustomDialogClass {
        // Waits until the newest dialog is a showing CustomDialogClass; a progress or other dialog
        // on top keeps it waiting.
        Backend.waitFor { (ShadowDialog.getLatestDialog() as? CustomDialogClass)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as CustomDialogClass
    }

    fun press(dialog: Dialog, button: Int) = dialog.findViewById<View>(button).performClick()

    /** The next screen that the activity starts, once it does. */
    fun next(activity: Activity): Intent {
        // peek leaves the intent queued, so the following nextStartedActivity returns that same
        // intent.
        Backend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Registers a new student with the stand-in, as the sign-up screen does; the password is secret9. */
    fun register(email: String) = assertEquals("success", Backend.post("register", "name" to "Ravi Varma", "email_id" to email,
            "password" to "secret9", "mobile_no" to "9876543210", "member_type" to "Student", "pass_out" to "2017",
            "department" to "d3", "workingstatus" to "0", "country_code" to "+91").getString("message"))
}

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private lateinit var signUp: Activity_SignUp

    @Before
    fun openWithYearsLoaded() {
        Backend.start()
        signUp = Robolectric.buildActivity(Activity_SignUp::class.java).setup().get()
        // The standard list gets its adapter when the lists arrive from Backend, so its presence
        // is the ready signal.
        Backend.waitFor { signUp.standard_listView.adapter != null }
    }

    /** Opens a picker's list from its field and taps one row. */
    private fun pick(field: View, list: RecyclerView, row: Int) {
        field.performClick()
        assertEquals(View.VISIBLE, list.visibility)
        // Idling lets the RecyclerView lay out its rows; a row that has not been laid out has no
        // view holder to click.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    private fun fill(name: String, email: String, phone: String, password: String, confirm: String) {
        signUp.edt_name.setText(name)
        signUp.edt_email.setText(email)
        signUp.edt_phone.setText(phone)
        signUp.edt_pswd.setText(password)
        signUp.edt_confirm_pswd.setText(confirm)
    }

    @Test
    fun studentIsRegisteredWithPickedYearDepartmentAndCountryAndOpensOtp() {
        val email = AuthSteps.email("student")
        fill("Meera Das", email, "9876512345", "secret9", "secret9")
        signUp.ccp.performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(2) // United Kingdom
        // Row 2 of the years is 2018 and row 1 of the standards is Commerce, which register sends
        // as department d2.
        pick(signUp.edt_yearLeft, signUp.yearLeft_listView, 2)
        pick(signUp.edt_standard, signUp.standard_listView, 1)
        assertEquals("2018" to "Commerce", signUp.edt_yearLeft.text.toString() to signUp.edt_standard.text.toString())
        signUp.submit_tv.performClick()

        val otp = AuthSteps.next(signUp)
        assertEquals(Activity_OTP::class.java.name, otp.component!!.className)
        assertEquals(email to "secret9", otp.getStringExtra("email_st") to otp.getStringExtra("password"))
        // Verifying with Backend's own code lets the login succeed, so the stored record can be
        // read back to check each field that was sent.
        Backend.post("verification", "email_id" to email, "verification_code" to Backend.code(email))
        val user = Backend.post("login", "email_id" to email, "password" to "secret9").getJSONArray("data").getJSONObject(0)
        assertEquals(listOf("Meera Das", "9876512345", "+44", "Student", "2018", "d2", "0"),
                listOf("name", "mobile_no", "country_code", "member_type", "pass_out", "department_id", "workingstatus").map { user.getString(it) })
    }

    @Test
    fun checksRunInOrderAndSendNothingThenTeacherWithTakenEmailGetsServerWords() {
        val fields = listOf(signUp.edt_name, signUp.edt_email, signUp.edt_phone, signUp.edt_pswd, signUp.edt_confirm_pswd,
                signUp.edt_yearLeft, signUp.edt_standard, signUp.edt_teacherStatus)
        // Clears the errors, submits, and maps each field still flagged to its view id and
        // message, so a check that passes leaves its field out.
        fun submit(): Map<Int, String> {
            fields.forEach { it.error = null }
            signUp.submit_tv.performClick()
            return fields.filter { it.error != null }.associate { it.id to it.error.toString() }
        }
        val progress = signUp.pDialog
        // With every field empty, email, name and phone are flagged in one pass; after that each
        // step fixes one thing and exactly the next check fails.
        assertEquals(mapOf(R.id.edt_email to "Enter your email id", R.id.edt_name to "Enter your name",
                R.id.edt_phone to "Enter your mobile number"), submit())
        // The phone message changes once a name is set, and a 3-digit number fails where a 4-digit
        // one passes.
        val steps = listOf<Pair<() -> Any, Pair<Int, String>>>(
                { signUp.edt_email.setText("meera") } to (R.id.edt_name to "Enter your name"),
                { signUp.edt_name.setText("Meera") } to (R.id.edt_phone to "Enter mobile number."),
                { signUp.edt_phone.setText("987") } to (R.id.edt_phone to "Enter valid mobile number."),
                { signUp.edt_phone.setText("9876") } to (R.id.edt_email to "Enter valid email id"),
                { signUp.edt_email.setText("anita@example.com") } to (R.id.edt_pswd to "Password must be at least 6 character"),
                { signUp.edt_pswd.setText("secret9") } to (R.id.edt_confirm_pswd to "Re enter your password"),
                { signUp.edt_confirm_pswd.setText("secret8") } to (R.id.edt_confirm_pswd to "Confirm password does not match"),
                { signUp.edt_confirm_pswd.setText("secret9") } to (R.id.edt_yearLeft to "Please select year left."),
                { pick(signUp.edt_yearLeft, signUp.yearLeft_listView, 0) } to (R.id.edt_standard to "Please select standard left."),
                { signUp.teacher_tv.performClick() } to (R.id.edt_teacherStatus to "Please select your working status."))
        for ((step, error) in steps) {
            step()
            assertEquals(mapOf(error), submit())
        }
        // Relies on a request reassigning pDialog, so the same instance means none of these
        // submits reached Backend.
        assertSame(progress, signUp.pDialog) // no request went out

        // Choosing teacher hides the year and standard sections and shows the working-status
        // section.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
                listOf(signUp.year_lay, signUp.standard_lay, signUp.teacher_status_lay).map { it.visibility })
        signUp.edt_teacherStatus.performClick()
        // The status dialog's cancel picks Not Working with code 0, and accept picks Working with
        // code 1.
        AuthSteps.press(AuthSteps.dialog(), R.id.cancel_tv)
        assertEquals("Not Working" to "0", signUp.edt_teacherStatus.text.toString() to signUp.teacher_work_status)
        signUp.edt_teacherStatus.performClick()
        AuthSteps.press(AuthSteps.dialog(), R.id.accept_tv)
        assertEquals("Working" to "1", signUp.edt_teacherStatus.text.toString() to signUp.teacher_work_status)
        signUp.submit_tv.performClick()
        assertEquals("Email already exists", AuthSteps.dialog().message)
        assertEquals(null, shadowOf(signUp).nextStartedActivity)
    }

    @Test
    fun pickersKeepOneRowSelectedAndOneListOpen() {
        pick(signUp.edt_yearLeft, signUp.yearLeft_listView, 1)
        // Picking a row closes its list.
        assertEquals(View.GONE, signUp.yearLeft_listView.visibility)
        pick(signUp.edt_yearLeft, signUp.yearLeft_listView, 3)
        assertEquals("2019", signUp.edt_yearLeft.text.toString())
        // Row 3 is 2019; selecting it leaves status 1 on that row only and clears the earlier pick
        // of row 1.
        assertEquals(listOf("0", "0", "0", "1", "0"), signUp.year_array.map { it.getStatus() })

        signUp.edt_yearLeft.performClick()
        // Opening the standard list closes the open year list, so only one list is visible at a
        // time.
        signUp.edt_standard.performClick()
        assertEquals(View.GONE to View.VISIBLE, signUp.yearLeft_listView.visibility to signUp.standard_listView.visibility)
        // A second tap on the same field closes its list.
        signUp.edt_standard.performClick()
        assertEquals(View.GONE, signUp.standard_listView.visibility)
        pick(signUp.edt_standard, signUp.standard_listView, 2)
        pick(signUp.edt_standard, signUp.standard_listView, 0)
        // Row 0 is Science with id d1, and it replaces the earlier pick of row 2.
        assertEquals("Science" to "d1", signUp.edt_standard.text.toString() to signUp.standard_left_id)
        assertEquals(listOf("1", "0", "0"), signUp.standard_array.map { it.getStatus() })
        // Tapping the row that is already selected keeps it selected rather than clearing it.
        pick(signUp.edt_standard, signUp.standard_listView, 0)
        assertEquals(listOf("1", "0", "0"), signUp.standard_array.map { it.getStatus() })
    }

    @Test
    fun yearsThatArriveAfterBackClosedTheProgressStillFillThePickers() {
        val screen = Robolectric.buildActivity(Activity_SignUp::class.java).create()
        // After create alone the progress dialog is up and the lists have not arrived; cancelling
        // it is what back does at that moment.
        screen.get().pDialog.cancel() // back, before the years have come
        // The rest of the lifecycle runs after the cancel, and the late response still fills both
        // pickers; row 4 is 2020.
        signUp = screen.start().resume().visible().get()
        Backend.waitFor { signUp.standard_listView.adapter != null }
        pick(signUp.edt_yearLeft, signUp.yearLeft_listView, 4)
        assertEquals("2020", signUp.edt_yearLeft.text.toString())
    }
}

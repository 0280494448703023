/*
 * Drives Activity_EditProfile under Robolectric against Backend. Each test seeds a user through
 * ProfileUsers and opens the edit screen. It then waits for the screen's progress dialog to close,
 * so the form holds the loaded profile. A valid submit is expected to finish the screen, start
 * Activity_Main and rewrite the SessionManager session, and the saved values are then read back on
 * the profile screen. An invalid form is expected to flag one field per tap and leave pDialog
 * hidden, which the tests take as proof that no upload started.
 */
package com.belrelia.chinmayavidhyalaya

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import com.belrelia.chinmayavidhyalaya.package_profile.Activity_EditProfile
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.rengwuxian.materialedittext.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /**
     * Builds the activity through its whole lifecycle, then blocks until pDialog is hidden.
     * Reading the fields before that would see the form before the profile load fills it.
     */
    private fun openEdit(): Activity_EditProfile {
        val edit = Robolectric.buildActivity(Activity_EditProfile::class.java).setup().get()
        Backend.waitFor { !edit.pDialog.isShowing }
        return edit
    }

    @Test
    fun editedFormIsSavedAndMainOpensOnTheNewProfile() {
        val user = ProfileUsers.newStudent()
        val edit = openEdit()
        assertEquals("Priya Nair", edit.edt_name.text.toString())
        assertEquals("7700900123", edit.edt_phone.text.toString())
        assertEquals(user.getString("email_id"), edit.email_tv.text.toString())

        // Tapping the date field opens a DatePickerDialog. updateDate takes a zero-based month, so
        // 4 is shown as May in the field's text.
        edit.edt_dob.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2001, 4, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the date-set callback queued by the positive button runs before
        // the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("07 May 2001", edit.edt_dob.text.toString())

        edit.edt_name.setText("Priya Menon")
        edit.edt_phone.setText("7700900999")
        edit.edt_address.setText("4 Hill Street, Leeds")
        edit.edt_profession.setText("Architect")
        edit.submit_tv.performClick()
        // Saving is asynchronous, and isFinishing turning true marks that the server answered and
        // the screen moved on.
        Backend.waitFor { edit.isFinishing }
        val main = shadowOf(edit).nextStartedActivity
        assertEquals(Activity_Main::class.java.name, main.component!!.className)
        // Reads the session through a new SessionManager over the application context, so the
        // assertions check stored values rather than the activity's fields.
        val session = SessionManager(RuntimeEnvironment.getApplication()).userDetails
        assertEquals("Priya Menon", session["name"])
        assertEquals("7700900999", session["mobile_number"])

        val profile = ProfileUsers.openProfile(main)
        assertEquals("Priya Menon", profile.name_tv.text.toString())
        // The profile puts the stored country code straight in front of the number, with no
        // separator.
        assertEquals("+447700900999", profile.phone_tv.text.toString())
        assertEquals("07 May 2001", profile.dob_tv.text.toString())
        assertEquals("4 Hill Street, Leeds", profile.address_tv.text.toString())
        assertEquals("Architect", profile.profession_tv.text.toString())
    }

    @Test
    fun aPhoneCodeThePickerDoesNotListIsKeptAndAnEmptyOneStillLoads() {
        // Seeds a student whose country code the code picker is expected not to list. The edit
        // screen must still show that code unchanged.
        ProfileUsers.newStudent("+234")
        val edit = openEdit()
        assertEquals("+234", edit.ccp.text.toString())
        // Date, address and profession are filled because the form rejects them when empty, as the
        // ordered-checks test below shows.
        edit.edt_dob.setText("01 Jan 2000")
        edit.edt_address.setText("12 Marina Road, Lagos")
        edit.edt_profession.setText("Engineer")
        edit.submit_tv.performClick()
        Backend.waitFor { edit.isFinishing }
        val profile = ProfileUsers.openProfile(shadowOf(edit).nextStartedActivity)
        assertEquals("+2347700900123", profile.phone_tv.text.toString())

        val session = SessionManager(RuntimeEnvironment.getApplication()).userDetails
        // Clears the country code on the server through update_profile, using the session's token
        // and user_id. This shows the edit screen still loads a profile whose code is empty.
        Backend.post("update_profile/?token=${session["token"]}&user_id=${session["user_id"]}", "country_code" to "")
        val again = openEdit()
        // Both fields are compared as one pair, so a failure reports both values at once.
        assertEquals("12 Marina Road, Lagos" to "7700900123", again.edt_address.text.toString() to again.edt_phone.text.toString())
    }

    @Test
    fun checksRunInOrderAndABadFormSendsNothing() {
        ProfileUsers.newStudent()
        var edit = openEdit()
        // Taps submit and expects the given error on the given field, with pDialog still hidden.
        // It reads edit when called, so it follows the reassignment further down.
        fun failsOn(field: MaterialEditText, message: String) {
            edit.submit_tv.performClick()
            assertEquals(message, field.error?.toString())
            assertFalse(edit.pDialog.isShowing) // no upload started
        }
        // Name and phone are both invalid here, and only the name error is asserted, so the name
        // check runs first. A name of only spaces counts as empty.
        edit.edt_name.setText("   ")
        edit.edt_phone.setText("")
        failsOn(edit.edt_name, "Enter your name")
        edit.edt_name.setText("Priya")
        failsOn(edit.edt_phone, "Enter mobile number.")
        // A padded three-digit number is refused as invalid rather than empty. The four-digit
        // value set next passes, so the checks move on to the date.
        edit.edt_phone.setText(" 123 ")
        failsOn(edit.edt_phone, "Enter valid mobile number.")
        edit.edt_phone.setText("1234")
        edit.edt_dob.setText("")
        failsOn(edit.edt_dob, "Select your date of birth")
        edit.edt_dob.setText("01 Jan 2000")
        edit.edt_address.setText("")
        failsOn(edit.edt_address, "Enter your address")
        edit.edt_address.setText("4 Hill Street")
        edit.edt_profession.setText("")
        failsOn(edit.edt_profession, "Enter your profession")

        // A teacher is asked for the department instead.
        ProfileUsers.login("suresh@example.com")
        // The reopened screen loads the teacher's profile, and clearing department alone is
        // expected to trip only that check.
        edit = openEdit()
        edit.edt_department.setText("")
        failsOn(edit.edt_department, "Enter your department(Subject)")
    }
}

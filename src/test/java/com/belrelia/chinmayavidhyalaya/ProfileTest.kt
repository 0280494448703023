/*
 * Tests the profile fragment and the edit screen with users created on Backend, whose session is
 * written straight through SessionManager with the fields Activity_Login stores. ProfileUsers
 * makes a fresh student or logs in an existing account, and openProfile launches Activity_Main on
 * the profile sub-fragment and waits for its progress dialog. The tests check the shown fields,
 * the privacy switch's round trip to the server, the section chosen by member type, the photo
 * zoom, the update prompt driven by the stored version code, and the toast for a refused privacy
 * change.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.belrelia.chinmayavidhyalaya.package_profile.Activity_EditProfile
import com.belrelia.chinmayavidhyalaya.package_profile.FragmentProfile
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Users for the profile tests: made on the stand-in and logged in there, the session stored as Activity_Login stores it. */
object ProfileUsers {
    /**
     * Logs in with secret1, so it works only for accounts that have that password. It takes the
     * first entry of data and passes its fields to createLoginSession in that method's order; the
     * literal "0" and the empty strings fill places these tests do not check.
     */
    fun login(email: String): JSONObject {
        val answer = Backend.post("login", "email_id" to email, "password" to "secret1")
        val u = answer.getJSONArray("data").getJSONObject(0)
        SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(u.getString("name"), u.getString("email_id"),
                u.getString("mobile_no"), u.getString("profile_image"), "0", u.getString("member_type"), u.getString("pass_out"),
                u.getString("_id"), answer.getString("token"), "", u.getString("department_id"), "")
        return u
    }

    /** A new verified student who left in 2010 (no year of the seed, so no list shows them). */
    fun newStudent(countryCode: String = "+44"): JSONObject {
        // nanoTime gives every call a new address, so the register call never meets an existing
        // email.
        val email = "profile${System.nanoTime()}@example.com"
        Backend.post("register", "name" to "Priya Nair", "mobile_no" to "7700900123", "email_id" to email, "pass_out" to "2010",
                "member_type" to "Student", "department" to "d2", "workingstatus" to "0", "password" to "secret1", "country_code" to countryCode)
        // Verifies at once with the code Backend issued, because login is refused while
        // verification is pending.
        Backend.post("verification", "email_id" to email, "verification_code" to Backend.code(email))
        return login(email)
    }

    /** Activity_Main opened as Activity_EditProfile and Activity_Crop open it, with its profile loaded. */
    fun openProfile(intent: Intent = Intent(RuntimeEnvironment.getApplication(), Activity_Main::class.java)
            .putExtra("sub_fragment", "profile")): FragmentProfile {
        // setup runs create through resume, so the fragment is attached to content_frame before it
        // is looked up.
        val main = Robolectric.buildActivity(Activity_Main::class.java, intent).setup().get()
        val profile = main.supportFragmentManager.findFragmentById(R.id.content_frame) as FragmentProfile
        // The fragment loads the profile from Backend behind pDialog, and its closing is the only
        // ready signal used here.
        Backend.waitFor { !profile.pDialog.isShowing }
        return profile
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun profileShowsUserStoresPrivacyAndOpensEdit() {
        val user = ProfileUsers.newStudent()
        val profile = ProfileUsers.openProfile()
        assertEquals("Priya Nair", profile.name_tv.text.toString())
        assertEquals(user.getString("email_id"), profile.email_tv.text.toString())
        // The country code and the number are joined with no separator: "+44" and "7700900123"
        // give "+447700900123".
        assertEquals("+447700900123", profile.phone_tv.text.toString())
        assertEquals("2010", profile.pass_out_tv.text.toString())
        assertFalse(profile.privacy_switch.isChecked)

        profile.privacy_switch.performClick()
        Backend.waitFor { !profile.pDialog.isShowing }
        // Reopening a new profile proves that Backend kept the privacy change, not just the
        // widget.
        assertTrue(ProfileUsers.openProfile().privacy_switch.isChecked)

        profile.edit_profile_lay.performClick()
        assertEquals(Activity_EditProfile::class.java.name, shadowOf(profile.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun memberTypeChoosesTheSectionOnProfileAndEditAndPhotoZooms() {
        ProfileUsers.newStudent()
        var profile = ProfileUsers.openProfile()
        assertEquals(View.VISIBLE, profile.student_hide_lay.visibility)
        assertEquals(View.GONE, profile.teacher_hide_lay.visibility)
        var edit = Robolectric.buildActivity(Activity_EditProfile::class.java).setup().get()
        assertEquals(View.VISIBLE, edit.student_hide_lay.visibility)
        assertEquals(View.GONE, edit.teacher_hide_lay.visibility)

        // An existing teacher account on Backend that also uses the password secret1.
        ProfileUsers.login("suresh@example.com")
        profile = ProfileUsers.openProfile()
        assertEquals(View.GONE, profile.student_hide_lay.visibility)
        assertEquals(View.VISIBLE, profile.teacher_hide_lay.visibility)
        assertEquals("Mathematics", profile.detartment_tv.text.toString())
        edit = Robolectric.buildActivity(Activity_EditProfile::class.java).setup().get()
        assertEquals(View.GONE, edit.student_hide_lay.visibility)
        assertEquals(View.VISIBLE, edit.teacher_hide_lay.visibility)

        // The teacher has a photo: a tap shows it in the zoom dialog, whose cancel closes it.
        assertTrue(profile.pro_image_st.startsWith(Backend.start() + "img/"))
        profile.profile_iv.performClick()
        val zoom = ShadowDialog.getLatestDialog()
        assertTrue(zoom.isShowing && zoom.findViewById<View>(R.id.mzoomView) != null)
        zoom.findViewById<View>(R.id.cancel_lay).performClick()
        assertFalse(zoom.isShowing)
    }

    @Test
    fun updatePromptOnlyWhenStoredVersionIsAboveTheAppsAndPrivacyErrorToasts() {
        ProfileUsers.newStudent()
        val session = SessionManager(RuntimeEnvironment.getApplication())
        // No prompt for an empty stored version or 1, but one for 2, so the app's version code
        // here is at least 1 and below 2.
        for (stored in listOf("", "1")) {
            session.update_version_code(stored)
            ProfileUsers.openProfile()
            // Each reopening adds to the shown dialogs, so the check covers all of them, not only
            // the latest.
            assertTrue(ShadowDialog.getShownDialogs().none { it is MaterialDialog })
        }
        session.update_version_code("2")
        val profile = ProfileUsers.openProfile()
        // single fails if more than one prompt ever showed, including any left from the loop
        // above.
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().single()
        prompt.getActionButton(DialogAction.POSITIVE).performClick()
        val store = shadowOf(profile.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The positive action opens the store page for this package id in an ACTION_VIEW URI.
        assertTrue(store.dataString!!.endsWith("id=com.belrelia.chinmayavidhyalaya"))

        // A refused privacy change shows the stand-in's words.
        profile.token_st = "stale"
        profile.privacy_switch.performClick()
        Backend.waitFor { !profile.pDialog.isShowing }
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast())
    }
}

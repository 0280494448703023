/*
 * Hosts the main screen: a navigation drawer whose entries swap fragments into one content frame,
 * and a drawer header showing the signed-in user's name, email and photo from SessionManager.
 * onCreate runs in a fixed order. It finds the views, sets up the drawer's slide animation, fills
 * the header, and wires the logout dialog. It then picks the first fragment from the intent extras
 * and the member type, and finally attaches one click handler per drawer entry. call_image_dialog
 * shows the header photo full screen, and the drawer is held at class level in the companion
 * object.
 */
package com.belrelia.chinmayavidhyalaya

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belrelia.chinmayavidhyalaya.package_about.FragmentAbout
import com.belrelia.chinmayavidhyalaya.package_events.FragmentEvents
import com.belrelia.chinmayavidhyalaya.package_feedback.FragmentFeedBack
import com.belrelia.chinmayavidhyalaya.package_gallery.FragmentGallery
import com.belrelia.chinmayavidhyalaya.package_home.FragmentHome
import com.belrelia.chinmayavidhyalaya.package_profile.FragmentProfile
import com.belrelia.chinmayavidhyalaya.package_teachers.FragmentTeachers
import com.belrelia.chinmayavidhyalaya.package_thought_day.Fragment_Thought_Of_Day
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import typeface.CustomFontTextView

class Activity_Main : AppCompatActivity() {

    internal lateinit var navigationView: NavigationView
    lateinit var session: SessionManager
    lateinit var home_lay: LinearLayout
    lateinit var teacher_lay: LinearLayout
    lateinit var profile_lay: LinearLayout
    lateinit var event_lay: LinearLayout
    lateinit var gallery_lay: LinearLayout
    lateinit var feedback_lay: LinearLayout
    lateinit var thought_lay: LinearLayout
    lateinit var logout_lay: LinearLayout
    lateinit var about_lay: LinearLayout
    lateinit var content_rel_lay: RelativeLayout
    lateinit var drawr_name_tv: CustomFontTextView
    lateinit var drawer_email_tv: CustomFontTextView

    lateinit var drawer_profile_iv: CircleImageView
    lateinit var sponsor_tv: CustomFontTextView
    var lastTranslate = 0.0f
    /**
     * Copied from the "sub_fragment" intent extra; the value "profile" makes FragmentProfile the
     * first screen, and anything else, including empty, falls through to the member-type choice.
     */
    var back_note: String = ""
    /**
     * Starts as "Student" and stays so when the session has no member type; any other non-empty
     * value makes FragmentTeachers the first screen instead of FragmentHome.
     */
    var member_type_st: String = "Student"

    /**
     * URL of the header photo, or empty when the session has none; when empty, tapping the photo
     * does nothing.
     */
    var pro_image_st: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Assigned first because the toggle, the header code and every click handler below call
        // methods on this companion-level drawer.
        drawer = findViewById(R.id.drawer_lay) as DrawerLayout
        navigationView = findViewById(R.id.navigation_view) as NavigationView
        logout_lay = findViewById(R.id.logout_lay) as LinearLayout
        home_lay = findViewById(R.id.home_lay) as LinearLayout
        profile_lay = findViewById(R.id.profile_lay) as LinearLayout
        event_lay = findViewById(R.id.event_lay) as LinearLayout
        gallery_lay = findViewById(R.id.gallery_lay) as LinearLayout
        feedback_lay = findViewById(R.id.feedback_lay) as LinearLayout
        thought_lay = findViewById(R.id.thought_lay) as LinearLayout
        about_lay = findViewById(R.id.about_lay) as LinearLayout
        teacher_lay = findViewById(R.id.teacher_lay) as LinearLayout
        content_rel_lay = findViewById(R.id.content_rel_lay) as RelativeLayout

        drawr_name_tv = findViewById(R.id.drawr_name_tv) as CustomFontTextView
        drawer_email_tv = findViewById(R.id.drawer_email_tv) as CustomFontTextView
        drawer_profile_iv = findViewById(R.id.drawer_profile_iv) as CircleImageView

        sponsor_tv = findViewById(R.id.sponsor_tv) as CustomFontTextView

        // With no scrim and no elevation, the content moved and scaled in onDrawerSlide stays
        // visible and undimmed beside the open drawer.
        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.drawerElevation = 0F

        val toggle = object : ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close) {

            // Divisor for the shrink: a fully open drawer (slideOffset 1) scales the content to 1
            // - 1/6, about 0.83 of its size.
            private val scaleFactor = 6f

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)

                // Slide and shrink the content alongside the drawer
                val slideX = drawerView.width * slideOffset
                // The content's left edge follows the drawer's right edge; e.g. a 300 px drawer
                // half open (offset 0.5) shifts the content 150 px and scales it to 1 - 0.5/6,
                // about 0.92.
                content_rel_lay.translationX = slideX
                content_rel_lay.scaleX = 1 - (slideOffset / scaleFactor)
                content_rel_lay.scaleY = 1 - (slideOffset / scaleFactor)
            }
        }
        drawer.addDrawerListener(toggle)
        // Brings the toggle's indicator in line with the drawer's current open or closed state
        // after the listener is attached.
        toggle.syncState()

        // ORs the underline flag in, so flags already set on the paint are kept.
        sponsor_tv.paintFlags = sponsor_tv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // creating SessionManager
        session = SessionManager(this@Activity_Main)
        // Fetching user details
        val user = session.userDetails
        // A missing or empty name sets empty text, so the header never shows stale or layout text.
        if (user["name"] != null && !user["name"].equals("")) {
            drawr_name_tv.setText(user["name"])
        } else {
            drawr_name_tv.setText("")
        }

        if (user["email"] != null && !user["email"].equals("")) {
            drawer_email_tv.setText(user["email"])
        } else {
            drawer_email_tv.setText("")
        }

        // Picasso shows the default icon while the URL loads; the URL is also kept in pro_image_st
        // for the zoom dialog.
        if (user["image"] != null && !user["image"].equals("")) {
            Picasso.get().load(user["image"].toString())
                    .placeholder(R.mipmap.default_icon)
                    .into(drawer_profile_iv)

            pro_image_st = user["image"].toString()

        } else {
            drawer_profile_iv.setImageResource(R.mipmap.default_icon)
            pro_image_st = ""
        }

        if (user["member_type"] != null && !user["member_type"].equals("")) {
            member_type_st = user["member_type"].toString()
        } else {
            member_type_st = "Student"
        }

        // Opens the full-screen viewer only when a photo URL was found in the session.
        drawer_profile_iv.setOnClickListener {
            if (!pro_image_st.equals("")) {
                call_image_dialog(pro_image_st)
            }
        }

        logout_lay.setOnClickListener {
            Log.e("session.isLoggedIn()", "==> " + session.isLoggedIn())

            // The dialog fills the screen width on a transparent background and can be closed only
            // through its buttons, since outside taps are ignored.
            val cdc = CustomDialogClass(this@Activity_Main, R.style.WideDialog)
            cdc.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
            cdc.setCanceledOnTouchOutside(false)
            cdc.setTitle("Chinmaya!")
            cdc.setMessage("Do you want to logout?")
            cdc.setPositveButton("Yes") {
                cdc.dismiss()
                // Logs out only if the session reports a signed-in user; otherwise "Yes" just
                // closes the dialog and the user stays on this screen.
                if (session.isLoggedIn()) {
                    session.logoutUser()
                    val intnt = Intent(this@Activity_Main, Activity_Login::class.java)
                    // CLEAR_TOP with NEW_TASK, followed by finish(), means Back from the login
                    // screen does not return to this activity.
                    intnt.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intnt)
                    finish()
                }
            }
            cdc.setNegativeButton("No") {
                cdc.dismiss()
            }

            cdc.show()

        }

        val intent: Intent = getIntent()

        val bundle: Bundle? = intent.getExtras()
        // With extras, only back_note is read here and no fragment is committed yet; without
        // extras, the start fragment is chosen from the member type straight away.
        if (bundle != null) {

            // getString returns null when the key is absent, so null and empty both leave
            // back_note empty.
            if (bundle.getString("sub_fragment") != null && !bundle.getString("sub_fragment").equals("")) {
                back_note = bundle.getString("sub_fragment")
            } else {
                back_note = ""
            }

            Log.e("Activity_Main", " back_note ==> " + back_note)

        } else {
            drawer.closeDrawer(Gravity.START)
            if (member_type_st.equals("Student")) {
                val fragment = FragmentHome()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
            } else {
                val fragment = FragmentTeachers()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
            }
        }

        // Runs whether or not extras were present: "profile" opens FragmentProfile, and any other
        // value opens the home or teachers fragment according to member_type_st.
        if (back_note.equals("profile")) {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentProfile()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()

        } else {
            drawer.closeDrawer(Gravity.START)

            if (member_type_st.equals("Student")) {
                val fragment = FragmentHome()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
            } else {
                val fragment = FragmentTeachers()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment)
                transaction.commit()
            }

        }

        // Each drawer entry follows the same steps: close the drawer, then replace whatever is in
        // content_frame. No transaction is added to the back stack, so Back does not step through
        // earlier drawer choices.
        home_lay.setOnClickListener {
            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentHome()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        // This entry is wired for every user, whatever member_type_st holds.
        teacher_lay.setOnClickListener {
            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentTeachers()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        // Same fragment that the "profile" back_note opens at start.
        profile_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentProfile()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        event_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentEvents()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        gallery_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentGallery()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        feedback_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentFeedBack()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        // Swaps in the thought-of-the-day fragment the same way as the other entries.
        thought_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = Fragment_Thought_Of_Day()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }

        // Last drawer entry; like the others, it closes the drawer before replacing the content.
        about_lay.setOnClickListener {

            drawer.closeDrawer(Gravity.START)
            val fragment = FragmentAbout()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.commit()
        }
    }

    /**
     * Shows the given image in a full-screen dialog with a zoomable view. An empty string shows
     * the default icon instead of loading. The dialog closes on an outside tap or on cancel_lay.
     */
    fun call_image_dialog(image: String) {
        val dialog = Dialog(this@Activity_Main, R.style.AppTheme3)
        // The title feature must be requested before setContentView, or the platform rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.adapter_image_zoomer)
        // The window attributes are set after the content view; MATCH_PARENT on both sides makes
        // the dialog cover the whole screen.
        dialog.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.window!!.attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchors the dialog to the bottom center, which only matters if the window ends up
        // smaller than the screen.
        dialog.window!!.attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog.setCanceledOnTouchOutside(true)


        var cancel_lay = dialog.findViewById<View>(R.id.cancel_lay) as LinearLayout
        var photo_zoom_view = dialog.findViewById<View>(R.id.mzoomView) as com.jsibbold.zoomage.ZoomageView

        // Picasso shows the default icon while the image loads.
        if (!image.equals("")) {


            Picasso.get().load(image)
                    .placeholder(R.mipmap.default_icon)
                    .into(photo_zoom_view)
        } else {
            photo_zoom_view.setImageResource(R.mipmap.default_icon)
        }



        // Dismiss button inside the layout, alongside tapping outside the dialog.
        cancel_lay.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * The drawer lives at class level, so each new Activity_Main replaces it in onCreate; the lint
     * suppression is there because the field holds a view of an activity.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var drawer: DrawerLayout
        var key_tag_fragment: String = ""
    }
}

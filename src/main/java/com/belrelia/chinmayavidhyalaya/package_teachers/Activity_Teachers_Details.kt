/*
 * Shows one teacher's profile, taken from a serializable list passed in the launching intent at
 * the position also passed there. onCreate binds the views, reads the extras and then fills the
 * text views from the chosen entry. The entry's image URL is kept in pro_image_st, so a tap on the
 * round avatar can open call_image_dialog with a full-screen, zoomable copy. A privacy section is
 * shown or hidden by the entry's hidestatus.
 */
package com.belrelia.chinmayavidhyalaya.package_teachers

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_teachers.array_package.Teachers_List_Array
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import typeface.CustomFontTextView

class Activity_Teachers_Details : AppCompatActivity() {

    lateinit var back_lay: LinearLayout
    lateinit var profile_iv: CircleImageView
    lateinit var header_tv: CustomFontTextView
    lateinit var name_tv: CustomFontTextView
    lateinit var email_tv: CustomFontTextView
    lateinit var dob_tv: CustomFontTextView
    lateinit var phone_tv: CustomFontTextView
    lateinit var fb_link_tv: CustomFontTextView
    lateinit var twitter_tv: CustomFontTextView
    lateinit var address_tv: CustomFontTextView
    lateinit var department_tv: CustomFontTextView
    lateinit var privacy_hide_lay: LinearLayout
    /**
     * Index into teacher_List_Array of the teacher to display. It is read without a bounds check,
     * so the sender must pass a position below the list size.
     */
    var viewPosition: Int = 0
    var teacher_List_Array: ArrayList<Teachers_List_Array> = ArrayList()
    /**
     * Holds the avatar URL. An empty value means no image, and the avatar click handler opens the
     * zoom dialog only when this is non-empty.
     */
    var pro_image_st: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teachers_details)

        privacy_hide_lay = findViewById(R.id.privacy_hide_lay)
        back_lay = findViewById(R.id.back_lay)
        profile_iv = findViewById(R.id.profile_iv)
        header_tv = findViewById(R.id.header_tv)
        name_tv = findViewById(R.id.name_tv)
        email_tv = findViewById(R.id.email_tv)
        dob_tv = findViewById(R.id.dob_tv)
        phone_tv = findViewById(R.id.phone_tv)
        fb_link_tv = findViewById(R.id.fb_link_tv)
        twitter_tv = findViewById(R.id.twitter_tv)
        address_tv = findViewById(R.id.address_tv)
        department_tv = findViewById(R.id.department_tv)

        val bundle = intent.extras
        teacher_List_Array.clear()
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing position falls back to
            // the first entry.
            viewPosition = bundle.getInt("viewPosition")
            // Replaces the cleared list with the sender's list. The cast expects an ArrayList of
            // Teachers_List_Array stored under this exact key.
            teacher_List_Array = bundle.getSerializable("teacher_List_Array") as ArrayList<Teachers_List_Array>
        } else {
            viewPosition = 0
            teacher_List_Array.clear()
        }

        back_lay.setOnClickListener { onBackPressed() }

        profile_iv.setOnClickListener {
            if (!pro_image_st.equals("")) {
                call_image_dialog(pro_image_st)
            }
        }

        // Views are filled only when at least one teacher arrived; with an empty list the layout
        // keeps its default texts.
        if (teacher_List_Array.size > 0) {
            name_tv.setText(teacher_List_Array[viewPosition].name)
            email_tv.setText(teacher_List_Array[viewPosition].email_id)
            phone_tv.setText(teacher_List_Array[viewPosition].mobile_no)
            dob_tv.setText(teacher_List_Array[viewPosition].dob_st)
            fb_link_tv.setText(teacher_List_Array[viewPosition].facebook)
            twitter_tv.setText(teacher_List_Array[viewPosition].twitter)
            address_tv.setText(teacher_List_Array[viewPosition].address)
            department_tv.setText(teacher_List_Array[viewPosition].department_name)
            val image_st = teacher_List_Array[viewPosition].image
            // A null or empty URL shows the default icon and clears pro_image_st, so a later
            // avatar tap does nothing.
            if (image_st != null && !image_st.equals("")) {
                Picasso.get().load(image_st).placeholder(R.mipmap.default_icon).into(profile_iv)
                pro_image_st = image_st
            } else {
                profile_iv.setImageResource(R.mipmap.default_icon)
                pro_image_st = ""
            }
            val hidestatus = teacher_List_Array[viewPosition].hidestatus
            // Only the exact string "1" hides the privacy section; null or any other value leaves
            // it visible.
            if (hidestatus != null && hidestatus.equals("1")) {
                privacy_hide_lay.setVisibility(View.GONE)
            } else {
                privacy_hide_lay.setVisibility(View.VISIBLE)
            }
        }

    }


    /**
     * Opens a titleless dialog with the zoom layout for the given URL. Tapping outside it or on
     * the cancel layout dismisses it.
     */
    fun call_image_dialog(image: String){
        var dialog = Dialog(this, R.style.AppTheme3)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.adapter_image_zoomer)
        var window: Window = dialog.getWindow()!!
        var lp = window.attributes
        // Both dimensions are set to match the parent so the zoom view fills the screen, anchored
        // bottom-centre.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        dialog.setCanceledOnTouchOutside(true)

        val cancel_lay = dialog.findViewById<LinearLayout>(R.id.cancel_lay)
        val mzoomView = dialog.findViewById<ZoomageView>(R.id.mzoomView)

        if (!image.equals("")) {
            // Picasso loads the image asynchronously and shows the default icon until the download
            // completes.
            Picasso.get().load(image).placeholder(R.mipmap.default_icon).into(mzoomView)
        }else{
            mzoomView.setImageResource(R.mipmap.default_icon)
        }

        cancel_lay.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}

/*
 * Shows one student's profile, chosen by position from a list passed in the launching intent's
 * extras. onCreate binds the views, reads the extras, fills the text fields from the selected
 * entry, loads the photo with Picasso and records its URL in pro_image_st. Tapping the photo calls
 * call_image_dialog with that URL, which opens a full-screen zoomable copy. A privacy layout is
 * shown unless the entry's hidestatus is "1".
 */
package com.belrelia.chinmayavidhyalaya.package_home

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_home.array_package.Home_Student_List_Array
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import typeface.CustomFontTextView

class Activity_Home_Student_Details : AppCompatActivity() {

    lateinit var back_lay:LinearLayout
    lateinit var header_tv:CustomFontTextView
    lateinit var privacy_hide_lay:LinearLayout
    lateinit var profile_iv:CircleImageView

    lateinit var name_tv:CustomFontTextView
    lateinit var email_tv:CustomFontTextView
    lateinit var dob_tv:CustomFontTextView
    lateinit var phone_tv:CustomFontTextView
    lateinit var fb_link_tv:CustomFontTextView
    lateinit var twitter_tv:CustomFontTextView
    lateinit var address_tv:CustomFontTextView
    lateinit var profession_tv:CustomFontTextView

    /**
     * Index into student_List_Array for the student being shown; it must be a valid index whenever
     * the list is non-empty.
     */
    var viewPosition:Int= 0
    var student_List_Array: ArrayList<Home_Student_List_Array> = ArrayList()

    /**
     * URL of the photo currently loaded, or empty when the default icon is shown; the photo's
     * click listener checks it before opening the zoom dialog.
     */
    var pro_image_st:String= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_student_details)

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
        profession_tv = findViewById(R.id.profession_tv)

        // The listener reads pro_image_st when it is clicked, not when it is set here, so it sees
        // the value assigned further down in onCreate.
        profile_iv.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                if(pro_image_st != ""){
                    call_image_dialog(pro_image_st)
                }
            }
        })

        val extras = intent.extras
        student_List_Array.clear()

        // Without extras, the position falls back to 0 and the list stays empty, so the fill-in
        // block below is skipped and the layout's default texts remain.
        if (extras != null) {
            viewPosition = extras.getInt("viewPosition")

            // This replaces the list object cleared above, so that earlier clear only matters on
            // the no-extras path.
            student_List_Array = extras.getSerializable("student_List_Array") as ArrayList<Home_Student_List_Array>

        }else{
            viewPosition = 0
            student_List_Array.clear()
        }

        back_lay.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        // An empty list leaves every field, the header and the privacy layout untouched.
        if(student_List_Array.size > 0){
            val pass_out = student_List_Array.get(viewPosition).pass_out
            // The header is the entry's pass_out value followed by " STUDENT"; for example, a
            // pass_out of "X" gives "X STUDENT".
            header_tv.text = pass_out + " STUDENT"

            name_tv.text = student_List_Array.get(viewPosition).name
            email_tv.text = student_List_Array.get(viewPosition).email_id
            phone_tv.text = student_List_Array.get(viewPosition).mobile_no
            dob_tv.text = student_List_Array.get(viewPosition).dob_st
            fb_link_tv.text = student_List_Array.get(viewPosition).fb_link
            twitter_tv.text = student_List_Array.get(viewPosition).twitter_link
            address_tv.text = student_List_Array.get(viewPosition).address
            profession_tv.text = student_List_Array.get(viewPosition).company_name

            val pro_image = student_List_Array.get(viewPosition).image
            // A null or empty image shows the default icon and resets pro_image_st to empty, which
            // makes taps on the photo do nothing.
            if(pro_image!= null && pro_image!= ""){
                Picasso.get().load(pro_image).placeholder(R.mipmap.default_icon).into(profile_iv)
                pro_image_st = pro_image
            }else{
                profile_iv.setImageResource(R.mipmap.default_icon)
                pro_image_st= ""
            }

            val hidestatus = student_List_Array.get(viewPosition).hidestatus

            // Any hidestatus other than "1", including null, shows the privacy layout; only "1"
            // hides it.
            if(hidestatus == null || !hidestatus.equals("1")){
                privacy_hide_lay.visibility = View.VISIBLE
            }else{
                privacy_hide_lay.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a new dialog on every call, inflating the zoom layout and setting the window
     * attributes to full width, full height and bottom-centre gravity before showing it.
     */
    fun call_image_dialog(image:String) {
        val dialog = Dialog(this, R.style.AppTheme3)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.adapter_image_zoomer)

        val lWindowParams: WindowManager.LayoutParams = dialog.getWindow()!!.getAttributes()
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT

        lWindowParams.gravity = Gravity.BOTTOM or Gravity.CENTER

        // The dialog closes on a touch outside it or on a tap on cancel_lay.
        dialog.setCanceledOnTouchOutside(true)

        val cancel_lay = dialog.findViewById(R.id.cancel_lay) as LinearLayout
        val cureent_image_iv = dialog.findViewById(R.id.mzoomView) as ZoomageView
        // An empty URL shows the default icon instead of calling Picasso.
        if(!image.equals("")){
            Picasso.get().load(image).placeholder(R.mipmap.default_icon).into(cureent_image_iv)
        }else{
            cureent_image_iv.setImageResource(R.mipmap.default_icon)
        }

        cancel_lay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}

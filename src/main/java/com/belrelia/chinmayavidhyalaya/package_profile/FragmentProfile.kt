/*
 * Shows the signed-in user's profile and lets the user switch whether their details are hidden.
 * onCreateView binds the views and hooks up the shared drawer from Activity_Main. It also reads
 * the token and user id from SessionManager, and offers an update when the stored version number
 * is higher than the installed one. Each onResume fetches the profile with Volley and fills the
 * views, and the privacy switch then sends its state to the server in a second request. Both
 * requests open the progress dialog through callProgress, their handlers close it, and both use
 * the token and user id that onCreateView loads, so onCreateView must run first.
 */
package com.belrelia.chinmayavidhyalaya.package_profile

import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import com.valdesekamdem.library.mdtoast.MDToast
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentProfile : Fragment() {

    /**
     * View references are bound once in onCreateView. They are lateinit, so reading one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var drawerToggle : ActionBarDrawerToggle
    lateinit var side_menu_lay: LinearLayout
    lateinit var manu_iv: ImageView
    lateinit var teacher_hide_lay: LinearLayout
    lateinit var student_hide_lay: LinearLayout
    lateinit var profile_iv: CircleImageView
    lateinit var edit_profile_lay: LinearLayout
    lateinit var name_tv: CustomFontTextView
    lateinit var email_tv: CustomFontTextView
    lateinit var dob_tv: CustomFontTextView
    lateinit var phone_tv: CustomFontTextView
    lateinit var fb_link_tv: CustomFontTextView
    lateinit var twitter_tv: CustomFontTextView
    lateinit var address_tv: CustomFontTextView
    lateinit var profession_tv: CustomFontTextView
    lateinit var pass_out_tv: CustomFontTextView
    lateinit var detartment_tv: CustomFontTextView
    lateinit var privacy_switch: Switch

    /**
     * Each callProgress call replaces this dialog, and the response and error handlers close
     * whichever dialog it points to at that moment.
     */
    lateinit var pDialog: Dialog
    lateinit var sessionManager: SessionManager
    /**
     * versioncode_app holds the installed versionCode and versioncode_be holds the session value.
     * Both stay 0 when they can't be read. For example, a session value of 12 against an installed
     * 10 shows the update prompt, while 10 against 10 does not.
     */
    var versioncode_app: Int = 0
    var versioncode_be: Int = 0
    var token_st = ""
    var user_id_st = ""
    /**
     * Holds the URL of the loaded profile photo, or an empty string when there is none. The photo
     * tap handler opens the viewer only when this is non-empty.
     */
    var pro_image_st = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        side_menu_lay = view.findViewById(R.id.side_menu_lay)
        manu_iv = view.findViewById(R.id.manu_iv)
        edit_profile_lay = view.findViewById(R.id.edit_profile_lay)
        profile_iv = view.findViewById(R.id.profile_iv)
        name_tv = view.findViewById(R.id.name_tv)
        email_tv = view.findViewById(R.id.email_tv)
        dob_tv = view.findViewById(R.id.dob_tv)
        phone_tv = view.findViewById(R.id.phone_tv)
        fb_link_tv = view.findViewById(R.id.fb_link_tv)
        twitter_tv = view.findViewById(R.id.twitter_tv)
        address_tv = view.findViewById(R.id.address_tv)
        profession_tv = view.findViewById(R.id.profession_tv)
        pass_out_tv = view.findViewById(R.id.pass_out_tv)
        detartment_tv = view.findViewById(R.id.detartment_tv)
        teacher_hide_lay = view.findViewById(R.id.teacher_hide_lay)
        student_hide_lay = view.findViewById(R.id.student_hide_lay)
        privacy_switch = view.findViewById(R.id.privacy_switch)

        // pro_image_st is set only by the profile response, so a tap before the first response, or
        // on a user without a photo, does nothing.
        profile_iv.setOnClickListener {
            if (pro_image_st != "") {
                call_image_dialog(pro_image_st)
            }
        }

        // Switches the menu button between the menu and back icons as the shared drawer closes and
        // opens. syncState matches the toggle to the drawer's current state.
        drawerToggle = object : ActionBarDrawerToggle(activity, Activity_Main.drawer, R.string.open, R.string.close) {
            private val scaleFactor = 6.0f

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                manu_iv.setImageResource(R.mipmap.menu_icon)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                manu_iv.setImageResource(R.mipmap.back_icon)
            }

        }
        Activity_Main.drawer.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        edit_profile_lay.setOnClickListener {
            val intent = Intent(activity, Activity_EditProfile::class.java)
            startActivity(intent)
        }

        // One button both opens and closes the start-edge drawer, depending on whether it is open
        // now.
        side_menu_lay.setOnClickListener {

            if (Activity_Main.drawer.isDrawerOpen(Gravity.START)) {
                Activity_Main.drawer.closeDrawer(Gravity.START)
            } else {
                Activity_Main.drawer.openDrawer(Gravity.START)
            }

        }

        // The session must hold both token and user_id. The !! throws NullPointerException if
        // either one is missing.
        sessionManager = SessionManager(activity)
        val user: HashMap<String, String> = sessionManager.userDetails
        token_st = user.get("token")!!
        user_id_st = user.get("user_id")!!

        // A missing or empty version_code counts as 0. Any other value must be an integer string,
        // or toInt throws NumberFormatException.
        if (user.get("version_code") != null && user.get("version_code") != "") {
            versioncode_be = user.get("version_code")!!.toInt()
        } else {
            versioncode_be = 0
        }

        val c = activity
        if (c != null) {
            try {
                // If the package lookup fails, the exception is only printed and versioncode_app
                // stays 0.
                val pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0)
                versioncode_app = pInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // Offer an update when the server reports a newer version than the installed one
            if (versioncode_be > versioncode_app) {
                // The dialog can't be cancelled, so the user must choose a button. Update fires an
                // ACTION_VIEW intent for the store listing, and Later only closes the dialog.
                MaterialStyledDialog.Builder(c)
                        .setTitle("Chinmaya!")
                        .setCancelable(false)
                        .setDescription("New version is available, Please update application...")
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setHeaderColor(R.color.main_color)
                        .setPositiveText("Update")
                        .setNegativeText("Later")
                        .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrelia.chinmayavidhyalaya")))
                        })
                        .onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->

                        })
                        .show()
            }
        }

        return view
    }

    /**
     * Fetches the profile again on every resume, so returning from Activity_EditProfile reloads
     * the data. Nothing is fetched while the fragment has no activity.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            profile_list_link()
        }
    }

    /**
     * Fetches the profile with a GET request whose URL carries the user id twice, once in the path
     * and once in the query. For example, user id 42 and token abc give domine_name +
     * "profile/42/?token=abc&user_id=42".
     */
    private fun profile_list_link() {

        val url: String = Root_Domine.domine_name + "profile/" + user_id_st + "/?token=" + token_st + "&user_id=" + user_id_st

        // This must run before the request is queued, because both handlers read pDialog and it is
        // lateinit.
        callProgress()

        Log.e("FragmentProfile", " url ==>" + Root_Domine.domine_name + "profile/" + user_id_st)

        val jsonObjectRequest = @RequiresApi(Build.VERSION_CODES.O)
        object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { response ->
            Log.e("FragmentProfile", " response ==>" + response)

            try {
                val obj = JSONObject(response.toString())

                // getString throws JSONException when the key is absent. The catch below handles
                // it, and any views set up to that point keep their new values.
                val status = obj.getString("result")

                if (status == "success") {

                    // Every element writes to the same views, so when there are several entries
                    // the last one is shown. An empty array leaves the views as they were.
                    val data_array: JSONArray = obj.getJSONArray("data")

                    val count: Int = data_array.length()


                    for (i in 0..count - 1) {


                        val profile_obj: JSONObject = data_array.getJSONObject(i)

                        val user_id_str: String = profile_obj.getString("_id")
                        val name_str: String = profile_obj.getString("name")
                        val image_str: String = profile_obj.getString("image")
                        val mobile_no_str: String = profile_obj.getString("mobile_no")
                        val email_id_str: String = profile_obj.getString("email_id")
                        val pass_out_str: String = profile_obj.getString("pass_out")
                        val member_type_str: String = profile_obj.getString("member_type")
                        val department_name_str: String = profile_obj.getString("department_name")
                        val address_str: String = profile_obj.getString("address")
                        val twitter_str: String = profile_obj.getString("twitter")
                        val facebook_str: String = profile_obj.getString("facebook")
                        val dob_str: String = profile_obj.getString("dob")
                        val company_name_str: String = profile_obj.getString("company_name")
                        val teacher_department_str: String = profile_obj.getString("teacher_department")
                        val hidestatus_str: String = profile_obj.getString("hidestatus")
                        val country_code_str: String = profile_obj.getString("country_code")

                        name_tv.text = name_str
                        email_tv.text = email_id_str
                        // The two parts are joined with no separator, so "+1" and "5550100" become
                        // "+15550100".
                        phone_tv.text = country_code_str + mobile_no_str
                        dob_tv.text = dob_str
                        fb_link_tv.text = facebook_str
                        twitter_tv.text = twitter_str
                        address_tv.text = address_str
                        profession_tv.text = company_name_str
                        pass_out_tv.text = pass_out_str
                        detartment_tv.text = teacher_department_str

                        // Only the exact string "Student" shows the student section. Any other
                        // value, including "student", shows the teacher section instead.
                        if (member_type_str == "Student") {
                            student_hide_lay.visibility = View.VISIBLE
                            teacher_hide_lay.visibility = View.GONE
                        } else {
                            student_hide_lay.visibility = View.GONE
                            teacher_hide_lay.visibility = View.VISIBLE
                        }


                        // Picasso shows the default icon while the image loads. Saving the URL
                        // lets a tap on the photo open the zoom viewer.
                        if (image_str != null && image_str != "") {
                            Picasso.get().load(image_str).placeholder(R.mipmap.default_icon).into(profile_iv)
                            pro_image_st = image_str
                        } else {
                            profile_iv.setImageResource(R.mipmap.default_icon)
                            pro_image_st = ""
                        }


                        // Only the value "1" turns the switch on. "0", an empty string or any
                        // other value leaves it off.
                        if (hidestatus_str != null && hidestatus_str == "1") {
                            privacy_switch.setChecked(true)
                        } else {
                            privacy_switch.setChecked(false)
                        }

                        // The switch state is set above, before the listener is attached in this
                        // pass. Each user change then sends "1" for hidden or "0" for shown
                        // through hide_status_update_link.
                        privacy_switch.setOnCheckedChangeListener { buttonView, isChecked ->

                            if (isChecked) {
                                hide_status_update_link("1")
                            } else {
                                hide_status_update_link("0")
                            }

                        }
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // This sits outside the try block, so the dialog closes even when parsing fails
            // partway through.
            if (pDialog.isShowing())
                pDialog.dismiss()

        }, Response.ErrorListener { error ->

            if (pDialog.isShowing()) {
                // Error toasts appear only while the progress dialog is still showing, so once the
                // user has closed it with Back, a failure shows nothing. VolleyError types not
                // listed here also show nothing.
                pDialog.dismiss()

                if (error is TimeoutError) {
                    Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                } else if (error is ServerError) {
                    Toast.makeText(activity, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                } else if (error is AuthFailureError) {
                    Toast.makeText(activity, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                } else if (error is NetworkError) {
                    Toast.makeText(activity, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                } else if (error is ParseError) {
                    Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
            }
        }) {

        }

        // The first attempt has a timeout of 600000 ms, which is ten minutes, and the request is
        // retried once. With a multiplier of 1.0, the retry's timeout grows to 600000 + 600000 ×
        // 1.0 = 1,200,000 ms.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        jsonObjectRequest.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    // ************** Call Progress Method ****************
    protected fun callProgress() {
        // Creates a new full-screen translucent dialog for the loading animation on every call and
        // points pDialog at it.
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is cancelable, so Back closes it while the request keeps running, and the
        // handlers then see it as not showing.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout) // Layout
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }


    /**
     * Sends the privacy flag with a GET request. A value of "1" and user id 42 build domine_name +
     * "hidedetail/1/?token=abc&user_id=42".
     */
    private fun hide_status_update_link(hide_stus_st: String) {

        val url: String = Root_Domine.domine_name + "hidedetail/" + hide_stus_st + "/?token=" + token_st + "&user_id=" + user_id_st

        callProgress()

        Log.e("Fragmen_Home", " url_121status ==>" + Root_Domine.domine_name + "hidedetail/" + hide_stus_st)

        val jsonObjectRequest = @RequiresApi(Build.VERSION_CODES.O)
        object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { response ->
            Log.e("Fragmen_Home", " response_121status ==>" + response)

            try {
                val obj = JSONObject(response.toString())

                val status = obj.getString("result")

                // Show the server's message only when the update did not succeed
                if (status != "success") {
                    // The result text is shown as it arrived, so a result of "failed" shows the
                    // toast "failed". The switch stays in its new position.
                    MDToast.makeText(activity, "" + status,
                            MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // As with the profile request, the dialog is closed after the try block, whether or
            // not parsing succeeded.
            if (pDialog.isShowing())
                pDialog.dismiss()

        }, Response.ErrorListener { error ->

            if (pDialog.isShowing()) {
                // Follows the same rules as the profile request: a toast appears only if the
                // dialog was still open, and only for the error types listed.
                pDialog.dismiss()

                if (error is TimeoutError) {
                    Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                } else if (error is ServerError) {
                    Toast.makeText(activity, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                } else if (error is AuthFailureError) {
                    Toast.makeText(activity, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                } else if (error is NetworkError) {
                    Toast.makeText(activity, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                } else if (error is ParseError) {
                    Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
            }
        }) {

        }

        // Uses the same ten-minute timeout and single retry as the profile request.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        jsonObjectRequest.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Opens a full-screen dialog with a pinch-to-zoom image. It loads the given URL with the
     * default icon as placeholder, and an empty string shows only the default icon.
     */
    fun call_image_dialog(profile_str: String) {

        val dialog: Dialog = Dialog(activity, R.style.AppTheme3)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.adapter_image_zoomer)
        // The dialog's content is already set at this point, so getWindow is non-null, and the !!
        // relies on that.
        val window: Window = dialog.getWindow()!!
        val wlp: WindowManager.LayoutParams = window.getAttributes()
        // Asks for the window to match the parent in both width and height, anchored at the bottom
        // centre.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog.setCanceledOnTouchOutside(true)

        val cancel_lay: LinearLayout = dialog.findViewById<View>(R.id.cancel_lay) as LinearLayout
        val image_iv: ZoomageView = dialog.findViewById<View>(R.id.mzoomView) as ZoomageView

        if (profile_str != "") {
            Picasso.get().load(profile_str).placeholder(R.mipmap.default_icon).into(image_iv);
        } else {
            image_iv.setImageResource(R.mipmap.default_icon)
        }


        // The viewer closes through its cancel area or a touch outside the window, because of
        // setCanceledOnTouchOutside above.
        cancel_lay.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        Activity_Main.drawer.removeDrawerListener(drawerToggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

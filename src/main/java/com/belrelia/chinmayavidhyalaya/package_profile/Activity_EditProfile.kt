/*
 * Loads the signed-in member's profile from the server into an edit form, checks the form, posts
 * the changes back, and starts the flow for choosing a new profile picture. onCreate wires the
 * views and reads token, user id and member type from SessionManager. It then calls
 * profile_list_link, whose GET fills the fields, the session and the Student/Teacher layouts.
 * Submit validates fields in a fixed order and calls upload_profile_link, whose getParams reads
 * the form again and which returns to Activity_Main on success. Tapping the picture runs
 * checkAndRequestPermissions, selectImage, onActivityResult and startCrop, which hands the image
 * URI to Activity_Crop.
 */
package com.belrelia.chinmayavidhyalaya.package_profile

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.imageCropPackage.Activity_Crop
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Hide_SoftInput_Class
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.rengwuxian.materialedittext.MaterialEditText
import com.rilixtech.CountryCodePicker
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class Activity_EditProfile : AppCompatActivity() {

    lateinit var click_full: LinearLayout
    lateinit var rel_lay: RelativeLayout
    lateinit var profile_image: CircleImageView
    lateinit var back_lay: LinearLayout
    lateinit var edt_name: MaterialEditText
    lateinit var edt_phone: MaterialEditText
    lateinit var edt_profession: MaterialEditText
    lateinit var edt_facebook: MaterialEditText
    lateinit var edt_twitter: MaterialEditText
    lateinit var edt_address: MaterialEditText
    lateinit var edt_dob: MaterialEditText
    lateinit var email_tv: CustomFontTextView
    lateinit var submit_tv: CustomFontTextView

    /**
     * student_hide_lay is shown only for members whose type is exactly "Student", and
     * teacher_hide_lay is shown otherwise. Both onCreate and the profile response set this pair.
     */
    lateinit var student_hide_lay: LinearLayout
    lateinit var teacher_hide_lay: LinearLayout

    lateinit var edt_department: MaterialEditText

    lateinit var ccp: CountryCodePicker

    lateinit var sessionManager: SessionManager
    /**
     * Every callProgress call replaces this dialog. The first one comes from profile_list_link at
     * the end of onCreate, so it is set before any network callback or submit reads it. Callbacks
     * dismiss whichever dialog the field holds at that moment.
     */
    lateinit var pDialog: Dialog


    var mImagePath = ""
    lateinit var GalIntent: Intent
    var edited_image = ""
    var url_user = ""

    /**
     * Request code for the camera intent. The gallery pick uses the literal 2, and
     * onActivityResult tells the two apart by these values.
     */
    private val IMAGE_REQUEST_CODE = 7433
    /**
     * Must equal the authority of the FileProvider declared for this app, or
     * FileProvider.getUriForFile rejects it when Take Photo is chosen.
     */
    private val CAPTURE_IMAGE_FILE_PROVIDER = "com.belrelia.chinmayavidhyalaya.fileprovider"

    var crop_activity_st = ""
    var token_st = ""
    var user_id_st = ""

    var member_type = ""
    /**
     * Holds the pass_out value from the last profile fetch and is sent back unchanged as pass_out,
     * since the form has no field for it.
     */
    var year_left_st = ""
    /**
     * Starts from the session, is replaced by department_id from the profile fetch, and is cleared
     * for teachers before upload. It is sent as department.
     */
    var student_dept_id = ""

    /**
     * Set by createTempFile each time selectImage runs.
     */
    internal lateinit var mFileTemp: File
    internal var mImageUri: Uri? = null


    /**
     * Today's date, refreshed on each tap of the birth date field and used as the picker's
     * starting day.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    /**
     * show_date_st is the dd MMM yyyy text put into edt_dob. send_date_st is the zero-padded
     * yyyy/MM/dd form of the same date.
     */
    var show_date_st = ""
    var send_date_st = ""


    internal var d = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editprofile)

        click_full = findViewById<LinearLayout>(R.id.click_full)
        rel_lay = findViewById<RelativeLayout>(R.id.rel_lay)
        profile_image = findViewById<CircleImageView>(R.id.profile_image)
        back_lay = findViewById<LinearLayout>(R.id.back_lay)
        edt_name = findViewById<MaterialEditText>(R.id.edt_name)
        edt_phone = findViewById<MaterialEditText>(R.id.edt_phone)
        email_tv = findViewById<CustomFontTextView>(R.id.email_tv)
        edt_profession = findViewById<MaterialEditText>(R.id.edt_profession)
        edt_facebook = findViewById<MaterialEditText>(R.id.edt_facebook)
        edt_twitter = findViewById<MaterialEditText>(R.id.edt_twitter)
        edt_address = findViewById<MaterialEditText>(R.id.edt_address)
        teacher_hide_lay = findViewById<LinearLayout>(R.id.teacher_hide_lay)
        student_hide_lay = findViewById<LinearLayout>(R.id.student_hide_lay)
        edt_dob = findViewById<MaterialEditText>(R.id.edt_dob)
        edt_department = findViewById<MaterialEditText>(R.id.edt_department)

        submit_tv = findViewById<CustomFontTextView>(R.id.submit_tv)

        ccp = findViewById<CountryCodePicker>(R.id.ccp)


        // The text fields passed to both Hide_SoftInput_Class calls below. edt_dob is not among
        // them.
        val edtList = ArrayList<EditText>()
        edtList.clear()
        edtList.addAll(
            listOf(
                edt_name,
                edt_phone,
                edt_profession,
                edt_facebook,
                edt_twitter,
                edt_address,
                edt_department
            )
        )

        Hide_SoftInput_Class(this@Activity_EditProfile, click_full, edtList)
        Hide_SoftInput_Class(this@Activity_EditProfile, edtList)


        // ORs the underline flag into the existing paint flags, so the email text is drawn
        // underlined and keeps its other flags.
        email_tv.setPaintFlags(email_tv.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

        back_lay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hides the keyboard through the back button's window token before onBackPressed
                // closes the screen.
                val imm = this@Activity_EditProfile.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager

                imm.hideSoftInputFromWindow(back_lay.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                onBackPressed()
            }
        })

        rel_lay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opening the picture chooser goes through the permission check first. selectImage
                // runs at once only when camera, read storage and write storage are all granted.
                checkAndRequestPermissions()
            }
        })

        sessionManager = SessionManager(this@Activity_EditProfile)
        val userDetails = sessionManager.userDetails
        // Token and user id must be in the session, because the !! throws if either is missing.
        // Both go into every request URL built below.
        token_st = userDetails["token"]!!
        user_id_st = userDetails["user_id"]!!


        // Only an exact, case-sensitive "Student" keeps the session value. Any other or missing
        // value is treated as Teacher, so "student" shows the teacher layout.
        if (userDetails["member_type"] != null && userDetails["member_type"].equals("Student")) {
            student_hide_lay.visibility = View.VISIBLE
            teacher_hide_lay.visibility = View.GONE
            member_type = userDetails["member_type"]!!
        } else {
            member_type = "Teacher"
            student_hide_lay.visibility = View.GONE
            teacher_hide_lay.visibility = View.VISIBLE
        }



        // An empty or missing department leaves student_dept_id empty. profile_list_link later
        // overwrites it with the server's department_id.
        if (userDetails["student_dept"] != null && !userDetails["student_dept"].equals("")) {
            student_dept_id = userDetails["student_dept"]!!
        } else {
            student_dept_id = ""
        }


        edt_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val c = Calendar.getInstance()
                // The picker opens on today's date each time, not on the date already in edt_dob.
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)

                val inputSendFormat = SimpleDateFormat("yyyy/M/dd", Locale.ENGLISH)
                // Same date with a zero-padded month.
                val outputSendFormat = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)

                val datePickerDialog = DatePickerDialog(
                    this@Activity_EditProfile,
                    R.style.datepicker, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                    val sp = "/"
                    // The picker's month is zero-based, so one is added before building the text.
                    // For 5 March 2020 the callback gets 2020, 2, 5 and builds "2020/3/5".
                    // inputSendFormat parses that, and outputSendFormat turns it into
                    // "2020/03/05".
                    val passing_date = year.toString() + sp + (monthOfYear + 1) + sp + dayOfMonth.toString()

                    val myDate = inputSendFormat.parse(passing_date)
                    val date = outputSendFormat.format(myDate)
                    send_date_st = date

                    if (!passing_date.equals("")) {
                        // The same Date is shown as dd MMM yyyy with English month names, for
                        // example "05 Mar 2020". This text is what the form later submits as dob.
                        val inputShowFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                        val output = inputShowFormat.format(myDate)
                        show_date_st = output
                    }


                    Log.e(
                        "selected_date_calender",
                        " date_sending ==> " + send_date_st + ", date_showing ==> " + show_date_st
                    )
                    if (!show_date_st.equals("")) {
                        edt_dob.setText(show_date_st)
                    } else {
                        edt_dob.setText("")
                    }

                }, mYear, mMonth, mDay)
                // Caps the picker at the current time, so no future birth date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show()

            }
        })


        submit_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val imm = this@Activity_EditProfile.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(submit_tv.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // The checks run in this order and stop at the first failure, so only one field
                // shows an error per tap. The trim with it <= ' ' strips spaces and control
                // characters, so a name made only of spaces counts as empty.
                if (edt_name.text.toString().trim { it <= ' ' }.length == 0) {
                    edt_name.error = "Enter your name"
                    edt_name.setErrorColor(resources.getColor(R.color.red))
                } else if (edt_phone.text.toString().trim { it <= ' ' }.length == 0) {
                    edt_phone.error = "Enter mobile number."
                } else if (edt_phone.text.toString().trim { it <= ' ' }.length < 4) {
                    // Reached for 1 to 3 characters after trimming, for example "123". Four or
                    // more characters pass, and the content is not checked for digits.
                    edt_phone.error = "Enter valid mobile number."
                } else if (edt_dob.text.toString().trim { it <= ' ' }.length == 0) {
                    edt_dob.error = "Select your date of birth"
                    edt_dob.setErrorColor(resources.getColor(R.color.red))
                } else if (edt_address.text.toString().trim { it <= ' ' }.length == 0) {
                    edt_address.error = "Enter your address"
                    edt_address.setErrorColor(resources.getColor(R.color.red))
                } else if (edt_address.text.toString().trim { it <= ' ' }.length == 0) {
                    edt_address.error = "Enter company address"
                    edt_address.setErrorColor(resources.getColor(R.color.red))
                } else if (member_type.equals("Student")) {
                    if (edt_profession.text.toString().trim { it <= ' ' }.length == 0) {
                        edt_profession.error = "Enter your profession"
                        edt_profession.setErrorColor(resources.getColor(R.color.red))
                    } else {
                        // Clearing edt_department before the upload means teacher_department goes
                        // out empty for students.
                        edt_department.setText("")
                        upload_profile_link()
                    }
                } else if (edt_department.text!!.toString().trim { it <= ' ' }.length == 0) {
                    edt_department.error = "Enter your department(Subject)"
                    edt_department.setErrorColor(resources.getColor(R.color.red))
                } else {
                    // For teachers the profession and student department are cleared, so
                    // company_name and department go out empty while teacher_department carries
                    // the subject.
                    edt_profession.setText("")
                    student_dept_id = ""
                    upload_profile_link()
                }
            }
        })


        // Fetches the stored profile right away. This also creates the first pDialog that every
        // callback uses.
        profile_list_link()


    }


    /**
     * Posts the edited form to update_profile. A success result updates the session name and phone
     * and returns to Activity_Main. Any other result string is shown as a toast and the screen
     * stays open.
     */
    private fun upload_profile_link() {
        callProgress()
        // Uses the shared AppController queue, like profile_list_link.
        val queue = AppController.getInstance().requestQueue
        // Token and user id go in the query string, while the body carries only the form fields.
        val url = Root_Domine.domine_name + "update_profile/" + "?token=" + token_st + "&user_id=" + user_id_st

        // The token is left out of the log.
        Log.e("Activity_Edit_Profile", " url_upload_profile =>" + Root_Domine.domine_name + "update_profile/" + "?user_id=" + user_id_st)

        // prepare the Request
        val postRequest = object : StringRequest(Request.Method.POST, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {

                    Log.e("Activity_Edit_Profile", " response_upload_profile ==>$response")
                    try {

                        val jsonObject = JSONObject(response)
                        // getString throws JSONException if result is missing. The catch only
                        // prints the trace, and the dialog is still dismissed below.
                        val result = jsonObject.getString("result")

                        if (result.equals("success")) {

                            // Only name and phone are written to the session here.
                            sessionManager.update_mobile(edt_phone.text.toString().trim())
                            sessionManager.update_name(edt_name.text.toString().trim())


                            val intent = Intent(this@Activity_EditProfile, Activity_Main::class.java)
                            intent.putExtra("sub_fragment", "profile")
                            // CLEAR_TOP brings an existing Activity_Main to the top and removes
                            // the screens above it, and finish then closes this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finish()

                        } else {
                            Toast.makeText(this@Activity_EditProfile, result + "", Toast.LENGTH_SHORT).show()

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Runs after both branches and after a JSON failure, so any response that
                    // arrives closes the spinner.
                    if (pDialog.isShowing())
                        pDialog.dismiss()

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // Error toasts appear only while the dialog is still showing. If the user
                    // cancelled it (it is cancelable), the error passes silently. Error types
                    // other than the five listed show nothing.
                    if (pDialog.isShowing) {
                        pDialog.dismiss()

                        if (error is TimeoutError) {

                            Toast.makeText(
                                this@Activity_EditProfile,
                                "Oops! Time out Error",
                                Toast.LENGTH_SHORT
                            ).show()

                        } else if (error is ServerError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Server Error", Toast.LENGTH_SHORT)
                                .show()
                        } else if (error is AuthFailureError) {

                            Toast.makeText(
                                this@Activity_EditProfile,
                                "Oops! Authentication Failure Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (error is NetworkError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Network Error", Toast.LENGTH_SHORT)
                                .show()
                        } else if (error is ParseError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }) {

            // override getParams()
            override fun getParams(): Map<String, String> {

                // Volley calls this when it builds the body, so every value is read at send time.
                // dob is the field's text, so a freshly picked date goes out as dd MMM yyyy, for
                // example "05 Mar 2020", and an untouched value goes back as loaded. country_code
                // gets a leading plus, so selected code 91 becomes "+91".
                val MyData = HashMap<String, String>()
                MyData["name"] = edt_name.text.toString().trim()
                // The email comes from email_tv, which only profile_list_link fills.
                MyData["email_id"] = email_tv.text.toString().trim()
                MyData["pass_out"] = year_left_st
                MyData["department"] = student_dept_id
                MyData["teacher_department"] = edt_department.text.toString().trim()
                MyData["address"] = edt_address.text.toString().trim()
                MyData["company_name"] = edt_profession.text.toString().trim()
                MyData["twitter"] = edt_twitter.text.toString().trim()
                MyData["facebook"] = edt_facebook.text.toString().trim()
                MyData["dob"] = edt_dob.text.toString().trim()
                MyData["mobile_no"] = edt_phone.text.toString().trim()
                MyData["member_type"] = member_type
                MyData["country_code"] = "+" + ccp.selectedCountryCode
                Log.e("Activity_Edit_Profile", " MyData_upload_profile ==>$MyData")

                return MyData
            }

        }

        // 600000 ms gives each attempt a ten-minute timeout, with Volley's default retry count and
        // backoff multiplier.
        postRequest.retryPolicy = DefaultRetryPolicy(
            600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // add it to the RequestQueue
        queue.add(postRequest)

    }

    /**
     * Fetches the profile with a GET and writes each returned item into the form, the session and
     * the role layouts.
     */
    private fun profile_list_link() {
        val url = Root_Domine.domine_name + "profile/" + user_id_st + "/" + "?token=" + token_st + "&user_id=" + user_id_st
        callProgress()
        // The token is left out of the log.
        Log.e("Activity_EditProfile", " url ==>" + Root_Domine.domine_name + "profile/" + user_id_st + "/" + "?user_id=" + user_id_st)

        // The request body is null, so this is a plain GET.
        val jsObjRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
            object : Response.Listener<JSONObject> {

                override fun onResponse(response: JSONObject) {

                    Log.e("Activity_EditProfile", " response ==>$response")
                    try {

                        // responseObject is a fresh parse of the same JSON, so reading from it or
                        // from response gives the same values.
                        val responseObject = JSONObject(response.toString())
                        val result_s = responseObject.getString("result")

                        if (result_s.equals("success")) {
                            val data = responseObject.getJSONArray("data")
                            // Every item writes to the same views and session keys, so with
                            // several items the last one wins. An empty array leaves the form as
                            // it was.
                            for (i in 0 until data.length()) {

                                val item = data.getJSONObject(i)
                                // The result is not used, but getString throws if _id is missing.
                                // That jumps to the catch before this item changes anything.
                                item.getString("_id")


                                // Every getString here also throws on a missing key. All reads
                                // come before any view or session change, so a missing key leaves
                                // this item's values unapplied.
                                val name_st = item.getString("name")
                                val image_st = item.getString("image")
                                val phone_st = item.getString("mobile_no")
                                val email_st = item.getString("email_id")
                                val pass_out_st = item.getString("pass_out")
                                // The member_type field takes the server's value, so the layouts,
                                // the validation and the upload all follow it.
                                member_type = item.getString("member_type")
                                val department_id = item.getString("department_id")
                                val address = item.getString("address")
                                val twitter = item.getString("twitter")
                                val facebook = item.getString("facebook")
                                val dob = item.getString("dob")
                                val company_name = item.getString("company_name")
                                val teacher_department_id = item.getString("teacher_department")
                                val hidestatus = item.getString("hidestatus")
                                // Integer.parseInt turns this into the picker's phone code: "91"
                                // and "+91" both give 91.
                                val country_code = item.getString("country_code")


                                // for set code: an empty or non-numeric code leaves the picker
                                // as it is and the rest of the profile still loads.
                                try {
                                    ccp.setCountryForPhoneCode(Integer.parseInt(country_code))
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                                // department_id replaces both the in-memory value sent on upload
                                // and the session copy.
                                student_dept_id = department_id
                                sessionManager.update_student_dept(department_id)
                                sessionManager.update_status(hidestatus)
                                sessionManager.update_member_type(member_type)

                                // An empty pass_out clears both the session value and
                                // year_left_st, so the upload sends an empty pass_out.
                                if (pass_out_st != null && pass_out_st != "") {
                                    sessionManager.update_passout(pass_out_st)
                                    year_left_st = pass_out_st
                                } else {
                                    sessionManager.update_passout("")
                                    year_left_st = ""
                                }


                                // edt_dob shows the date exactly as the server returned it,
                                // without reformatting.
                                edt_name.setText(name_st)
                                edt_phone.setText(phone_st)
                                edt_dob.setText(dob)
                                edt_facebook.setText(facebook)
                                edt_twitter.setText(twitter)
                                edt_address.setText(address)
                                edt_profession.setText(company_name)
                                edt_department.setText(teacher_department_id)
                                email_tv.setText(email_st)

                                // Applies the same exact "Student" test as onCreate to the
                                // server's value, which the validation branch reads too.
                                if (member_type.equals("Student")) {
                                    student_hide_lay.visibility = View.VISIBLE
                                    teacher_hide_lay.visibility = View.GONE
                                } else {
                                    student_hide_lay.visibility = View.GONE
                                    teacher_hide_lay.visibility = View.VISIBLE
                                }

                                // An empty image shows the default icon and leaves the session
                                // image as it was. Otherwise Picasso loads the URL with the
                                // default icon as placeholder, and the URL is stored in the
                                // session.
                                if (image_st != null && image_st != "") {
                                    Picasso.get()
                                        .load(image_st)
                                        .placeholder(R.mipmap.default_icon)
                                        .into(profile_image)
                                    sessionManager.update_image(image_st)
                                } else {
                                    profile_image.setImageResource(R.mipmap.default_icon)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Dismissed once the response is handled, including after a JSON failure.
                    if (pDialog.isShowing)
                        pDialog.dismiss()

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    // Same rule as in upload_profile_link: the toast appears only while the dialog
                    // is still showing.
                    if (pDialog.isShowing) {
                        pDialog.dismiss()

                        if (error is TimeoutError) {

                            Toast.makeText(
                                this@Activity_EditProfile,
                                "Oops! Time out Error",
                                Toast.LENGTH_SHORT
                            ).show()

                        } else if (error is ServerError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Server Error", Toast.LENGTH_SHORT)
                                .show()
                        } else if (error is AuthFailureError) {

                            Toast.makeText(
                                this@Activity_EditProfile,
                                "Oops! Authentication Failure Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (error is NetworkError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Network Error", Toast.LENGTH_SHORT)
                                .show()
                        } else if (error is ParseError) {

                            Toast.makeText(this@Activity_EditProfile, "Oops! Parse Error", Toast.LENGTH_SHORT).show()

                        }
                    }

                }
            }) {


        }

        // Same ten-minute timeout per attempt as the upload request.
        jsObjRequest.retryPolicy = DefaultRetryPolicy(
            600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Queued on the shared AppController queue instead of a new one.
        AppController.getInstance().addToRequestQueue(jsObjRequest)
    }

    /**
     * set progress bar
     */
    protected fun callProgress() {
        // Builds a full-screen translucent dialog that holds the loading animation and stores it
        // in pDialog, replacing any earlier reference. It is cancelable, so the back key can close
        // it while a request runs, and the callbacks check isShowing for that case.
        pDialog = Dialog(this@Activity_EditProfile, android.R.style.Theme_Translucent)

        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)

        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        // The indicator is looked up after setContentView and show, since the view exists only
        // inside the dialog's layout.
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    /**
     * Collects the permissions not yet granted; checkSelfPermission returns 0 (PERMISSION_GRANTED)
     * for a granted one. If any are missing, it asks for just those and returns false, and the
     * flow resumes in onRequestPermissionsResult. Otherwise it opens selectImage and returns true.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val camerapermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val writepermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val readpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()
        if (writepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (readpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        } else {
            selectImage()
        }

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.e("in fragment on request", "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                // Each permission first counts as granted and is then overwritten with the results
                // for the ones actually requested, so a permission granted earlier is not judged
                // missing. If only CAMERA was asked for and denied, perms holds CAMERA = -1 and
                // the else branch runs. An empty grantResults, as when the request is interrupted,
                // does nothing.
                val perms = HashMap<String, Int>()
                // Initialize the map with all three permissions
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.size > 0) {
                    // permissions and grantResults are parallel arrays with the same index for
                    // each permission.
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for all three permissions
                    if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("in fragment on request", "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted")

                        selectImage()
                    } else {
                        Log.e("in fragment on request", "Some permissions are not granted ask again ")
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            // Shown while the system still allows asking. OK restarts
                            // checkAndRequestPermissions and Cancel only closes. When none of the
                            // three may be asked again, only the settings toast remains.
                            showDialogOK("Camera and Storage Permission required for this app",
                                DialogInterface.OnClickListener { dialog, which ->
                                    when (which) {
                                        DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    }
                                })
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same listener for both buttons, so the caller has to tell them apart by the which
     * value.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@Activity_EditProfile)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }

    /**
     * Offers camera, gallery or cancel. Choices are matched by their label text, so renaming an
     * option means changing the comparisons too.
     */
    private fun selectImage() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        createTempFile()

        val builder = AlertDialog.Builder(this@Activity_EditProfile)
        builder.setTitle("Add Photo!")
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            if (options[item] == "Take Photo") {
                val newfile: File
                // The camera writes into filesDir/your/path/image.jpg through a FileProvider
                // content URI, overwriting any earlier capture. onActivityResult rebuilds the same
                // path, so the two must match. The provider's path configuration must cover this
                // folder, or getUriForFile rejects it.
                val imagesFolder = File(filesDir, "your/path")
                if (!imagesFolder.exists()) {
                    imagesFolder.mkdirs()
                }
                newfile = File(imagesFolder, "image.jpg")
                val authority = CAPTURE_IMAGE_FILE_PROVIDER
                val outputFileUri = FileProvider.getUriForFile(this@Activity_EditProfile, authority, newfile)
                val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                startActivityForResult(imageCaptureIntent, IMAGE_REQUEST_CODE)

            } else {
                if (options[item] == "Choose from Gallery") {
                    GalIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // Request code 2 marks the gallery result in onActivityResult, where the
                    // picked image comes back as data.data.
                    startActivityForResult(Intent.createChooser(GalIntent, "Select Image From Gallery"), 2)

                } else if (options[item] == "Cancel") {
                    dialog.dismiss()
                }
            }
        })
        builder.show()
    }

    /**
     * Camera and gallery results both end in startCrop. For the camera, the image is found by its
     * fixed file path rather than in data and passed as a file URI. For the gallery, the returned
     * URI is passed as it is. Cancelled or failed picks do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            val file = File(this.filesDir, "your/path")
            if (!file.exists()) {
                file.mkdirs()
            }
            val newfile = File(file, "image.jpg")
            val sourcePath = newfile.path
            val imageUri = Uri.fromFile(File(sourcePath))
            Log.e("ImageUri", "-->$imageUri")
            startCrop(imageUri)
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            mImageUri = data.data
            startCrop(mImageUri!!)
        }
    }

    /**
     * Points mFileTemp at dummy.jpg on external storage when that is mounted, otherwise in the
     * app's files folder. No file is created here.
     */
    private fun createTempFile() {
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            mFileTemp = File(Environment.getExternalStorageDirectory(), "dummy.jpg")
        } else {
            mFileTemp = File(filesDir, "dummy.jpg")
        }
    }

    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        var bytesRead = input.read(buffer)
        while (bytesRead != -1) {
            output.write(buffer, 0, bytesRead)
            bytesRead = input.read(buffer)
        }
    }

    /**
     * Shows a short "Try again" toast.
     */
    fun errored() {
        Toast.makeText(this@Activity_EditProfile, "Try again", Toast.LENGTH_SHORT).show()
    }

    /**
     * Hands the image URI to Activity_Crop as the "pic" string, with "back" set to "profile". It
     * is started with startActivity rather than for a result, so this screen gets nothing back
     * from the crop.
     */
    private fun startCrop(imageUri: Uri) {
        Log.e("imageUri", "" + imageUri)

        val intent = Intent(this@Activity_EditProfile, Activity_Crop::class.java)
        intent.putExtra("pic", imageUri.toString())
        intent.putExtra("back", "profile")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object {
        /**
         * Shared by checkAndRequestPermissions and onRequestPermissionsResult to match the
         * permission request to its result.
         */
        private val REQUEST_ID_MULTIPLE_PERMISSIONS = 112
    }

}

/*
 * Runs a sign-up screen for students and teachers: it loads the pass-out years and departments
 * from the server, lets the user pick from them in two collapsible lists, checks the form and
 * posts it to the registration endpoint. onCreate binds the views and wires the click handlers,
 * then calls year_standard_link, whose response fills year_array and standard_array and binds the
 * list adapters. The submit handler checks the fields in a fixed order, clears the inputs that
 * belong to the other role, and calls registration_link. On a "success" message that call opens
 * the OTP screen. Both network calls share pDialog, which callProgress replaces on every call, so
 * it only ever refers to the most recent progress dialog.
 */
package com.belrelia.chinmayavidhyalaya

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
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
import com.belrelia.chinmayavidhyalaya.adapter_package.Adapter_Year_Standard_Left
import com.belrelia.chinmayavidhyalaya.array_package.Year_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Hide_SoftInput_Class
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.rengwuxian.materialedittext.MaterialEditText
import com.rilixtech.CountryCodePicker
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

/**
 * Picks carry across handlers in fields rather than in a view model. year_pos and standard_pos
 * remember the last tapped row, the *_status flags record whether each dropdown list is open, and
 * signup_type decides which branch of the submit handler runs.
 */
class Activity_SignUp :  AppCompatActivity() {
    lateinit var pDialog: Dialog
    lateinit var yearLeft_listView: RecyclerView
    /**
     * Holds the five free-text fields (name, email, phone, password, confirm). onCreate fills it
     * before handing it to Hide_SoftInput_Class.
     */
    internal var edt_textList: ArrayList<EditText> = ArrayList<EditText>()
    lateinit var full_click: LinearLayout
    lateinit var year_lay: LinearLayout
    lateinit var teacher_status_lay: RelativeLayout
    lateinit var click_full: RelativeLayout
    lateinit var  edt_name: MaterialEditText
    lateinit var  edt_email: MaterialEditText
    lateinit var  edt_phone: MaterialEditText
    lateinit var  edt_pswd: MaterialEditText
    lateinit var  edt_confirm_pswd: MaterialEditText
    lateinit var  edt_yearLeft: MaterialEditText
    lateinit var  edt_standard : MaterialEditText
    lateinit var  edt_teacherStatus : MaterialEditText
    lateinit var  student_tv: CustomFontTextView
    lateinit var  teacher_tv: CustomFontTextView
    lateinit var  submit_tv : CustomFontTextView
    lateinit var  sign_in_tv : CustomFontTextView
    lateinit var  yearLeft_iv  : ImageView
    lateinit var  standard_iv  : ImageView
    lateinit var  standard_lay : LinearLayout
    lateinit var standard_listView : RecyclerView
    lateinit var adapter_year_list : Adapter_Year_Standard_Left
    lateinit var adapter_standard_list : Adapter_Year_Standard_Left
    lateinit var scrolView : ScrollView
    lateinit var ccp: CountryCodePicker

    /**
     * Filled only by year_standard_link. An empty list makes the year field show an "not
     * available" dialog instead of opening the dropdown.
     */
    var year_array: ArrayList<Year_Array> = ArrayList<Year_Array>()
    var standard_array: ArrayList<Year_Array> = ArrayList<Year_Array>()
    /**
     * Index of the last tapped row in year_array, or -1 before any tap. The item listener uses it
     * to clear the previously selected row's status.
     */
    var year_pos : Int = -1
    var standard_pos : Int = -1
    /**
     * "0" means the year dropdown is closed and "1" means it is open. The year field's click
     * handler flips it, and the standard field's handler forces it back to "0" so only one list is
     * open at a time.
     */
    var year_status : String = "0"
    var standard_status : String = "0"
    /**
     * Either "Student" or "Teacher", set by the two role tabs. It picks the validation branch on
     * submit and is sent unchanged as member_type.
     */
    var signup_type : String = "Student"
    /**
     * "1" for working and "0" for not working, set by the teacher status dialog. The student
     * submit path resets it to "0" before posting, and it is sent as workingstatus.
     */
    var teacher_work_status : String = "0"
    /**
     * The "_id" of the picked department, sent as department. It stays empty until a standard row
     * is tapped and is cleared again on a teacher submit.
     */
    var standard_left_id : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        click_full    =    findViewById<RelativeLayout>(R.id.click_full)
        full_click    =    findViewById<LinearLayout>(R.id.full_click)
        year_lay    =    findViewById<LinearLayout>(R.id.year_lay)
        teacher_status_lay    =    findViewById<RelativeLayout>(R.id.teacher_status_lay)
        standard_lay    =    findViewById<LinearLayout>(R.id.standard_lay)
        edt_name    =    findViewById<MaterialEditText>(R.id.edt_name)
        edt_email    =    findViewById<MaterialEditText>(R.id.edt_email)
        edt_phone    =    findViewById<MaterialEditText>(R.id.edt_phone)
        edt_pswd    =    findViewById<MaterialEditText>(R.id.edt_pswd)
        edt_confirm_pswd    =    findViewById<MaterialEditText>(R.id.edt_confirm_pswd)
        edt_yearLeft    =    findViewById<MaterialEditText>(R.id.edt_yearLeft)
        edt_standard    =    findViewById<MaterialEditText>(R.id.edt_standard)
        edt_teacherStatus    =    findViewById<MaterialEditText>(R.id.edt_teacherStatus)
        student_tv    =    findViewById<CustomFontTextView>(R.id.student_tv)
        teacher_tv    =    findViewById<CustomFontTextView>(R.id.teacher_tv)
        submit_tv    =    findViewById<CustomFontTextView>(R.id.submit_tv)
        sign_in_tv    =    findViewById<CustomFontTextView>(R.id.sign_in_tv)
        yearLeft_listView    =    findViewById<RecyclerView>(R.id.yearLeft_listView)
        standard_listView    =    findViewById<RecyclerView>(R.id.standard_listView)
        yearLeft_iv    =    findViewById<ImageView>(R.id.yearLeft_iv)
        standard_iv    =    findViewById<ImageView>(R.id.standard_iv)
        scrolView    =    findViewById<ScrollView>(R.id.scrolView)
        ccp    =    findViewById<CountryCodePicker>(R.id.ccp)


        // Clearing first keeps the list at exactly five entries if onCreate runs again on a
        // recreated activity.
        edt_textList.clear()
        edt_textList.addAll(arrayOf(edt_name,edt_email,edt_phone,edt_pswd,edt_confirm_pswd))
        Hide_SoftInput_Class(this, click_full,  edt_textList)
        Hide_SoftInput_Class(this,full_click,  edt_textList)
        Hide_SoftInput_Class(this,edt_textList)
        // API 24 and above use the fromHtml overload that takes a flags argument. Older devices
        // only have the single-argument form, so both branches render the same grey prompt and
        // green LOGIN text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            sign_in_tv.setText(Html.fromHtml("<font color=#4A4A4A>Already have an account</font> <font color=#43a047> LOGIN</font>", Html.FROM_HTML_MODE_COMPACT))

        } else {
            sign_in_tv.setText(Html.fromHtml("<font color=#4A4A4A>Already have an account</font> <font color=#43a047> LOGIN</font>"))

        }
        sign_in_tv.setOnClickListener {
            val intent = Intent(this, Activity_Login::class.java)
            startActivity(intent)
        }
        // Switching to teacher hides the year and standard pickers and shows the working-status
        // field. The hidden fields keep their text until the teacher submit path clears them.
        teacher_tv.setOnClickListener {
            signup_type  = "Teacher"
            student_tv.setBackgroundColor(resources.getColor(R.color.white))
            student_tv.setTextColor(resources.getColor(R.color.black))
            teacher_tv.setBackgroundColor(resources.getColor(R.color.app_color))
            teacher_tv.setTextColor(resources.getColor(R.color.white))
            year_lay.visibility = View.GONE
            standard_lay.visibility = View.GONE
            teacher_status_lay.visibility = View.VISIBLE
        }
        student_tv.setOnClickListener {
            signup_type  = "Student"
            teacher_tv.setBackgroundColor(resources.getColor(R.color.white))
            teacher_tv.setTextColor(resources.getColor(R.color.black))
            student_tv.setBackgroundColor(resources.getColor(R.color.app_color))
            student_tv.setTextColor(resources.getColor(R.color.white))
            year_lay.visibility = View.VISIBLE
            standard_lay.visibility = View.VISIBLE
            teacher_status_lay.visibility = View.GONE
        }
        // Opening the year list first closes the standard list and resets its flag, so the two
        // dropdowns never show together. fullScroll(FOCUS_DOWN) moves the ScrollView to the bottom
        // so the newly shown list is visible.
        edt_yearLeft.setOnClickListener {
            standard_status  = "0"
            standard_listView.visibility = View.GONE
            if (year_array.size > 0){
                if (year_status.equals("0")){
                    yearLeft_listView.visibility = View.VISIBLE
                    scrolView.fullScroll(View.FOCUS_DOWN);
                    year_status = "1"
                } else{
                    yearLeft_listView.visibility = View.GONE
                    year_status = "0"
                }
            } else{
                // Shown when year_array is still empty, which happens before the years request
                // succeeds or when it failed.
                var cdc = CustomDialogClass(this, R.style.WideDialog)
                cdc.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
                cdc.setCanceledOnTouchOutside(false)
                cdc.setTitle("Greenfield!")
                cdc.setMessage("Year list is not available.")
                cdc.setPositveButton("Done!") {
                    cdc.dismiss()
                }
                cdc.show()
            }

        }
        // Mirror of the year handler: it closes the year list and toggles the standard list with
        // standard_status.
        edt_standard.setOnClickListener {
            year_status  = "0"
            yearLeft_listView.visibility = View.GONE
            if (standard_array.size > 0){
                if (standard_status.equals("0")){
                    standard_listView.visibility = View.VISIBLE
                    scrolView.fullScroll(View.FOCUS_DOWN);
                    standard_status = "1"
                } else{
                    standard_listView.visibility = View.GONE
                    standard_status = "0"
                }
            } else{
                var cdc = CustomDialogClass(this, R.style.WideDialog)
                cdc.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
                cdc.setCanceledOnTouchOutside(false)
                cdc.setTitle("Greenfield!")
                cdc.setMessage("Standard list is not available.")
                cdc.setPositveButton("Done!") {
                    cdc.dismiss()
                }
                cdc.show()
            }
        }
        // The checks form one else-if chain, so only the first failing rule sets an error per tap.
        // For example, a blank name with the phone "12" reports only the name, and the phone error
        // shows on the next tap.
        submit_tv.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(submit_tv.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            var contents_em = edt_email.text.toString()
            var contents_name = edt_name.text.toString()
            var contents_num = edt_phone.text.toString()
            // Only when email, name and phone are all empty are the three errors raised together.
            // If just one or two are empty, the later individual checks catch them one at a time.
            if (contents_em.isEmpty() && contents_name.isEmpty() && contents_num.isEmpty()){
                edt_email.error = "Enter your email id"
                edt_name.error = "Enter your name"
                edt_phone.error = "Enter your mobile number"
                edt_phone.setErrorColor(resources.getColor(R.color.red))
                edt_name.setErrorColor(resources.getColor(R.color.red))
                edt_email.setErrorColor(resources.getColor(R.color.red))
            } else if (edt_name.text.toString().trim { it <= ' ' }.isEmpty()){
                edt_name.error = "Enter your name"
                edt_name.setErrorColor(resources.getColor(R.color.red))
            }
            else if (edt_phone.text.toString().trim { it <= ' ' }.isEmpty()){
                edt_phone.error = "Enter mobile number."
            }
            else if (edt_phone.text.toString().trim { it <= ' ' }.length < 4){
                edt_phone.error = "Enter valid mobile number."
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(edt_email.text.toString().trim()).matches()) {
                edt_email.error = "Enter valid email id"
                edt_email.setErrorColor(resources.getColor(R.color.red))
            }

            else if (TextUtils.isEmpty(edt_pswd.text.toString()) || edt_pswd.text.toString().length < 6){
                edt_pswd.error = "Password must be at least 6 character"
                edt_pswd.setErrorColor(resources.getColor(R.color.red))
            } else if (edt_confirm_pswd.text.toString().length == 0){
                edt_confirm_pswd.error = "Re enter your password"
                edt_confirm_pswd.setErrorColor(resources.getColor(R.color.red))
            } else if (edt_pswd.text.toString() != edt_confirm_pswd.text.toString()){
                edt_confirm_pswd.error = "Confirm password does not match"
                edt_confirm_pswd.setErrorColor(resources.getColor(R.color.red))
            }
            else if (signup_type.equals("Student")){
                // The student branch needs both pickers filled. Their text is only set by tapping
                // a list row, so a non-empty standard field implies standard_left_id was set by
                // the same tap.
                if (edt_yearLeft.text.toString().trim { it <= ' ' }.isEmpty()){
                    edt_yearLeft.error = "Please select year left."
                    edt_yearLeft.setErrorColor(resources.getColor(R.color.red))

                } else if (edt_standard.text.toString().trim { it <= ' ' }.isEmpty()){
                    edt_standard.error = "Please select standard left."
                    edt_standard.setErrorColor(resources.getColor(R.color.red))
                } else{
                    Log.e("Activity_SignUp"," signup_type => "+signup_type)
                    Log.e("Activity_SignUp"," edt_name => "+edt_name.text.toString())
                    Log.e("Activity_SignUp"," edt_phone => "+edt_phone.text.toString())
                    Log.e("Activity_SignUp"," edt_email => "+edt_email.text.toString())
                    Log.e("Activity_SignUp"," edt_yearLeft => "+edt_yearLeft.text.toString())
                    Log.e("Activity_SignUp"," edt_standard => "+edt_standard.text.toString())
                    Log.e("Activity_SignUp"," standard_left_id => "+standard_left_id)
                    // Clears any teacher status picked before switching tabs, so a student submit
                    // always sends workingstatus "0".
                    teacher_work_status = "0"
                    edt_teacherStatus.setText("")
                    registration_link()
                }
            } else if(signup_type.equals("Teacher")){
                if (edt_teacherStatus.text.toString().trim { it <= ' ' }.isEmpty()){
                    edt_teacherStatus.error = "Please select your working status."
                    edt_teacherStatus.setErrorColor(resources.getColor(R.color.red))
                } else{
                    Log.e("Activity_SignUp"," signup_type => "+signup_type)
                    Log.e("Activity_SignUp"," edt_name => "+edt_name.text.toString())
                    Log.e("Activity_SignUp"," edt_phone => "+edt_phone.text.toString())
                    Log.e("Activity_SignUp"," edt_email => "+edt_email.text.toString())
                    Log.e("Activity_SignUp"," edt_teacherStatus => "+edt_teacherStatus.text.toString())
                    Log.e("Activity_SignUp"," teacher_work_status => "+teacher_work_status)

                    // Clears student picks made before switching to teacher, so pass_out and
                    // department go out as empty strings.
                    edt_yearLeft.setText("")
                    edt_standard.setText("")
                    standard_left_id  = ""
                    registration_link()
                }
            }
        }
        // Each tap builds a new Yes/No dialog. The answer sets both the "1"/"0" code that is
        // posted and the visible text that the teacher validation checks.
        edt_teacherStatus.setOnClickListener {
            var cdc = CustomDialogClass(this, R.style.WideDialog)
            cdc.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
            cdc.setCanceledOnTouchOutside(false)
            cdc.setTitle("Greenfield!")
            cdc.setMessage("Currently are you working in greenfield school")
            cdc.setPositveButton("Yes!") {
                cdc.dismiss()
                teacher_work_status  = "1"
                edt_teacherStatus.setText("Working")
            }
            cdc.setNegativeButton("No") {
                cdc.dismiss()
                teacher_work_status  = "0"
                edt_teacherStatus.setText("Not Working")
            }
            cdc.show()
        }

        // Runs once per onCreate. Until its response arrives, both dropdown arrays are empty and
        // the picker fields show the "not available" dialog.
        year_standard_link()
    }

    /**
     * Posts the form as URL-encoded parameters on AppController's shared queue, which
     * year_standard_link uses too.
     */
    private fun registration_link() {
        callProgress()
        val queue = AppController.getInstance().requestQueue

        var url = Root_Domine.domine_name + "register"

        Log.e("Activity_SignUp"," url => " + url)


        // The body is parsed as JSON and its "message" field decides the outcome. "success" goes
        // to the OTP screen, and any other text is shown verbatim in a dialog.
        val sr = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->


            Log.e("Activity_SignUp", " response ==>" + response)

            try {
                val `object` = JSONObject(response)
                var getSuccess = `object`.getString("message")

                if (getSuccess.equals("success")){
                    // Email and password are passed trimmed, matching what getParams sends, so the
                    // OTP screen gets the same credentials that were registered.
                    val intent = Intent(this, Activity_OTP::class.java)
                    intent.putExtra("email_st", edt_email.text.toString().trim())

                    intent.putExtra("password", edt_pswd.text.toString().trim())
                    startActivity(intent)
                } else{
                    var cdc = CustomDialogClass(this, R.style.WideDialog)
                    cdc.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
                    cdc.setCanceledOnTouchOutside(false)
                    cdc.setTitle("Greenfield!")
                    cdc.setMessage(""+getSuccess)
                    cdc.setPositveButton("Done!") {
                        cdc.dismiss()
                    }
                    cdc.show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(this, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
            }

            if (pDialog.isShowing)
                pDialog.dismiss()

        }, Response.ErrorListener { error ->
            if (pDialog.isShowing) {
                pDialog.dismiss()
                if (error is TimeoutError) {
                    Toast.makeText(this, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                } else if (error is ServerError) {
                    Toast.makeText(this, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                } else if (error is AuthFailureError) {
                    Toast.makeText(this, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                } else if (error is NetworkError) {
                    Toast.makeText(this, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                } else if (error is ParseError) {
                    Toast.makeText(this, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
            }
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val MyData = HashMap<String, String>()
                MyData["name"] = edt_name.text.toString().trim()
                MyData["mobile_no"] = edt_phone.text.toString().trim()
                MyData["email_id"] = edt_email.text.toString().trim()
                MyData["pass_out"] = edt_yearLeft.text.toString().trim()
                MyData["member_type"] = signup_type
                MyData["department"] = standard_left_id
                MyData["workingstatus"] = teacher_work_status
                MyData["password"] = edt_pswd.text.toString().trim()
                // selectedCountryCode holds digits only, so the "+" is prefixed here. For example,
                // a code of 91 is sent as "+91".
                MyData["country_code"] = "+"+ccp.selectedCountryCode
                // the password is kept out of the log
                Log.e("Activity_SignUp"," MyData ==>" + (MyData - "password"))

                return MyData
            }
        }
        // DefaultRetryPolicy(timeoutMs, maxRetries, backoff): 600000 ms gives a
        // (ten-minute) socket timeout, one retry and a backoff multiplier of 1.0, so the retry
        // uses the same timeout.
        sr.setRetryPolicy(DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(sr)
    }
    /**
     * Posting to a Handler defers the scroll to a later message on the main looper. By then
     * view.top and view.bottom reflect a completed layout pass.
     */
    private fun focusOnView(view : View) {
        Handler().post { scrolView.scrollTo(0, view.top) }
    }
    private fun focusOnView_bottom(view : View) {
        Handler().post { scrolView.scrollTo(0, view.bottom) }
    }

    /**
     * Fetches the years and departments in one GET, sent through AppController's shared request
     * queue.
     */
    private fun year_standard_link() {
        var url_years = Root_Domine.domine_name + "years"
        callProgress()
        Log.e("Activity_SignUp"," url_years ==>" + url_years)

        val sr = @RequiresApi(Build.VERSION_CODES.O) object : JsonObjectRequest(Request.Method.GET, url_years, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                Log.e("Activity_SignUp", " response_years ==>" + response)
                // Both arrays are cleared before parsing, so a repeat load replaces the entries
                // instead of appending duplicates.
                year_array.clear()
                standard_array.clear()
                try {

                    val jsonRootObject = JSONObject(response.toString())

                    val status = jsonRootObject.getString("result")

                    // Only result "success" fills the arrays. Any other value leaves them empty,
                    // and both pickers then report that their list is not available.
                    if (status.equals("success")) {

                        val jsonArray = jsonRootObject.getJSONArray("data")

                        // This is fetched before either loop runs. A response without
                        // "departments" throws here, the catch below swallows it, and neither list
                        // is filled, even though the years were present.
                        val jsonArray_department = jsonRootObject.getJSONArray("departments")
                        for (i in 0 until jsonArray.length()) {

                            val jsonObject = jsonArray.getJSONObject(i)
                            val name = jsonObject.getString("year")
                            val student_left_count = jsonObject.getString("members_count")

                            // A year's id is its position in the response array, as a string ("0",
                            // "1", and so on). Every row starts with status "0", meaning not
                            // selected.
                            val bean = Year_Array(i.toString(),
                                    name, "0")
                            year_array.add(bean)
                        }

                        for (i in 0 until jsonArray_department.length()) {

                            val jsonObject = jsonArray_department.getJSONObject(i)
                            val name = jsonObject.getString("department_name")
                            val id = jsonObject.getString("_id")
                            val department_status = jsonObject.getString("status")

                            // Departments keep the server "_id" as their id. That id becomes
                            // standard_left_id when the row is tapped.
                            val bean = Year_Array(id,
                                    name, "0")
                            standard_array.add(bean)
                        }
                    }

                    Log.e("Activity_SignUp","year_array ==> "+year_array.size)
                    Log.e("Activity_SignUp","standard_array ==> "+standard_array.size)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Adapters are bound even when back has already closed the progress dialog, so the
                // pickers always list what arrived.
                if (pDialog.isShowing) pDialog.dismiss()

                if (year_array.size > 0) {
                    adapter_year_list = Adapter_Year_Standard_Left(this@Activity_SignUp, year_array)
                    yearLeft_listView.layoutManager = LinearLayoutManager(this@Activity_SignUp, LinearLayoutManager.VERTICAL, false)
                    yearLeft_listView.adapter = adapter_year_list
                    adapter_year_list.notifyDataSetChanged()
                    adapter_year_list.SetOnItemClickListener(object :
                            Adapter_Year_Standard_Left.OnItemClickListener {
                        // Trace from year_pos = -1. Tapping row 2 marks it "1", fills the
                        // field and hides the list, then year_pos becomes 2. Tapping row 4
                        // next marks row 4 "1", resets row 2 to "0", then year_pos becomes 4.
                        // Tapping row 4 again keeps it "1" and re-fills the field.
                        override fun onItemClick(view: View, position: Int, booking_status: String, viewPosition: Int) {
                            if (year_pos == viewPosition) {
                                year_array[viewPosition].setStatus("1")
                                adapter_year_list.notifyItemChanged(viewPosition)
                                edt_yearLeft.setText(year_array[viewPosition].getName())
                                yearLeft_listView.visibility = View.GONE
                                year_status = "0"
                            } else{
                                // This status test is only reached for rows other than the
                                // last tapped one. The else arm flips a row already marked "1"
                                // back to "0" without changing the field text.
                                if (year_array[viewPosition].getStatus().equals("0")){
                                    year_array[viewPosition].setStatus("1")
                                    adapter_year_list.notifyItemChanged(viewPosition)
                                    edt_yearLeft.setText(year_array[viewPosition].getName())
                                    year_status = "0"
                                    yearLeft_listView.visibility = View.GONE

                                } else{
                                    year_array[viewPosition].setStatus("0")
                                    adapter_year_list.notifyItemChanged(viewPosition)
                                }
                            }
                            // Unselects the previously tapped row so at most one year row
                            // carries status "1" after each tap.
                            if (year_pos != -1 && year_pos != viewPosition){
                                year_array[year_pos].setStatus("0")
                                adapter_year_list.notifyItemChanged(year_pos)
                            }
                            year_pos = viewPosition

                        }
                    })

                } else{
                    Log.e("Activity_SignUp","year_array empty")
                }

                if (standard_array.size > 0) {
                    adapter_standard_list = Adapter_Year_Standard_Left(this@Activity_SignUp, standard_array)
                    standard_listView.layoutManager = LinearLayoutManager(this@Activity_SignUp, LinearLayoutManager.VERTICAL, false)
                    standard_listView.adapter = adapter_standard_list
                    adapter_standard_list.notifyDataSetChanged()
                    adapter_standard_list.SetOnItemClickListener(object :
                            Adapter_Year_Standard_Left.OnItemClickListener {
                        // Same single-selection rules as the year list. In addition, each
                        // selecting tap copies the row's id into standard_left_id so the
                        // department sent matches the visible name.
                        override fun onItemClick(view: View, position: Int, booking_status: String, viewPosition: Int) {
                            if (standard_pos == viewPosition) {
                                standard_array[viewPosition].setStatus("1")
                                adapter_standard_list.notifyItemChanged(viewPosition)
                                edt_standard.setText(standard_array[viewPosition].getName())
                                standard_left_id = standard_array[viewPosition].getId()
                                standard_listView.visibility = View.GONE
                                standard_status = "0"
                            } else{
                                if (standard_array[viewPosition].getStatus().equals("0")){
                                    standard_array[viewPosition].setStatus("1")
                                    adapter_standard_list.notifyItemChanged(viewPosition)
                                    edt_standard.setText(standard_array[viewPosition].getName())
                                    standard_left_id =  standard_array[viewPosition].getId()
                                    standard_status = "0"
                                    standard_listView.visibility = View.GONE

                                } else{
                                    standard_array[viewPosition].setStatus("0")
                                    adapter_standard_list.notifyItemChanged(viewPosition)
                                }
                            }
                            // Keeps only one department row marked "1" by resetting the row
                            // tapped before this one.
                            if (standard_pos != -1 && standard_pos != viewPosition){
                                standard_array[standard_pos].setStatus("0")
                                adapter_standard_list.notifyItemChanged(standard_pos)
                            }
                            standard_pos = viewPosition
                        }
                    })
                } else{
                    Log.e("Activity_SignUp","standard_array empty")
                }
            }

        }, Response.ErrorListener { error ->

            if (pDialog.isShowing) {
                pDialog.dismiss()

                // Same error mapping as the registration call. The explicit this@Activity_SignUp
                // is needed because inside the listener object expression, this refers to the
                // listener.
                if (error is TimeoutError) {
                    Toast.makeText(this@Activity_SignUp, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                } else if (error is ServerError) {
                    Toast.makeText(this@Activity_SignUp, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                } else if (error is AuthFailureError) {
                    Toast.makeText(this@Activity_SignUp, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                } else if (error is NetworkError) {
                    Toast.makeText(this@Activity_SignUp, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                } else if (error is ParseError) {
                    Toast.makeText(this@Activity_SignUp, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
            }
        }) {

        }
        // Same ten-minute timeout with one retry as the registration request.
        sr.setRetryPolicy(DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(sr)
    }

    /**
     * Builds and shows a new full-screen translucent dialog on every call and stores it in
     * pDialog, replacing the reference to any earlier one. setCancelable(true) lets the back key
     * close it while a request is still running.
     */
    protected fun callProgress() {
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView

        // The indicator is looked up and styled after show(), because the dialog's content view is
        // inflated by then.
        avi.setIndicator("LineScalePulseOutIndicator")
    }
}

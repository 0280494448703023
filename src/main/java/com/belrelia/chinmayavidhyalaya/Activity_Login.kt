/*
 * Signs a user in with email and password against a remote login endpoint and routes them by the
 * server's answer. onCreate binds the views and wires the listeners, and the submit listener runs
 * the field checks in order, calling login_link only when all of them pass. login_link shows a
 * progress dialog through callProgress and posts the trimmed email and password with Volley. Its
 * response listener then either stores a session and opens the main screen, opens the OTP screen,
 * or shows the server's message in a dialog. The pDialog field is shared by these steps and only
 * callProgress assigns it, so it must run before any request is sent.
 */
package com.belrelia.chinmayavidhyalaya

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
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
import com.android.volley.toolbox.StringRequest
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Hide_SoftInput_Class
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.rengwuxian.materialedittext.MaterialEditText
import com.rilixtech.Country
import com.rilixtech.CountryCodePicker
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

class Activity_Login : AppCompatActivity() {
    lateinit var back_lay: LinearLayout
    lateinit var session: SessionManager
    /**
     * Assigned only in callProgress; the Volley listeners read it, so touching it before the first
     * callProgress would throw UninitializedPropertyAccessException.
     */
    lateinit var pDialog: Dialog
    lateinit var click_all: LinearLayout
    lateinit var click_full: RelativeLayout
    lateinit var ccp: CountryCodePicker
    lateinit var edt_phone: EditText
    lateinit var submit_button: AppCompatButton
    lateinit var edt_email: MaterialEditText
    lateinit var edt_pswd: MaterialEditText
    lateinit var forgot_pswd: AppCompatButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        click_all = findViewById<LinearLayout>(R.id.click_all)
        click_full = findViewById<RelativeLayout>(R.id.click_full)
        submit_button = findViewById<AppCompatButton>(R.id.submit_button)
        edt_phone = findViewById<EditText>(R.id.edt_phone)
        back_lay = findViewById<LinearLayout>(R.id.back_lay)
        ccp = findViewById<CountryCodePicker>(R.id.ccp)
        edt_email = findViewById(R.id.edt_email)
        edt_pswd = findViewById(R.id.edt_pswd)
        forgot_pswd = findViewById(R.id.forgot_pswd)

        session = SessionManager(this@Activity_Login)

        // The same three fields are handed to Hide_SoftInput_Class with each outer layout and once
        // on their own.
        var ed_list = ArrayList<EditText>()
        var editArray: Array<EditText> = arrayOf(edt_phone, edt_email, edt_pswd)
        ed_list.clear()
        ed_list.addAll(editArray)
        Hide_SoftInput_Class(this@Activity_Login, click_full, ed_list)
        Hide_SoftInput_Class(this@Activity_Login, click_all, ed_list)
        Hide_SoftInput_Class(this@Activity_Login, ed_list)
        forgot_pswd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The keyboard is hidden with the button's window token before navigating; this
                // activity is not finished, so back returns to the login form.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(forgot_pswd.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val intent = Intent(this@Activity_Login, Activity_Forgot_Password::class.java)
                startActivity(intent)
            }

        })
        back_lay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        ccp.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected(selectedCountry: Country?) {
                Log.e("Activity_Phone_Number", "CountryCode ==> " + ccp.getSelectedCountryCode())
            }
        })
        submit_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(submit_button.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                if (edt_email.text.toString().trim().length == 0) {
                    edt_email.setError("Enter your email ID.")
                    edt_email.setFocusable(true)
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edt_email.text.toString().trim()).matches()) {
                    edt_email.setError("Enter valid email id")
                } else if (edt_pswd.text.toString().trim().length == 0) {
                    edt_pswd.setError("Enter your password")
                    edt_pswd.setFocusable(true)
                } else {
                    Log.e("Activity_Phone_Number", "CountryCode ==> " + ccp.getSelectedCountryCode())
                    login_link()
                }
            }
        })
    }

    /**
     * Builds a new translucent, titleless dialog on each call and replaces pDialog with it. The
     * indicator view is looked up only after setContentView, because findViewById searches the
     * dialog's content.
     */
    protected fun callProgress() {
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so back can close it; the error listener then sees isShowing false and shows
        // no toast.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    private fun login_link() {
        callProgress()
        // Each login attempt uses the app's one shared request queue.
        val queue = AppController.getInstance().requestQueue
        var url = Root_Domine.domine_name + "login"
        Log.e("Activity_Login", " url => " + url)

        val POSTRequest = object : StringRequest(Request.Method.POST, url, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                Log.e("Activity_Login", " response ==>" + response)
                try {
                    // Any missing key or non-JSON body throws JSONException, which is caught
                    // below. The user sees no message in that case, but the progress dialog is
                    // still dismissed.
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.getString("result")
                    // Three outcomes follow: the exact string "success", the exact string "email
                    // verification is pending", and anything else, which is shown to the user as
                    // text.
                    if (result == "success") {
                        val email_status = jsonObject.getString("email_status")
                        // Only the string "1" leads to a session. Any other value opens the OTP
                        // screen with the email alone.
                        if (email_status == "1") {
                            val token = jsonObject.getString("token")
                            val jsonArray = jsonObject.getJSONArray("data")
                            // The session and navigation run once per element of data. An empty
                            // array stores nothing, and the user stays on this screen after the
                            // dialog closes.
                            for (i in 0..jsonArray.length() - 1) {
                                val dataObject = jsonArray.getJSONObject(i)

                                val id = dataObject.getString("_id")
                                val email_id = dataObject.getString("email_id")
                                val name = dataObject.getString("name")
                                val mobile_no = dataObject.getString("mobile_no")
                                val profile_image = dataObject.getString("profile_image")
                                val member_type = dataObject.getString("member_type")
                                val pass_out = dataObject.getString("pass_out")
                                val department_id = dataObject.getString("department_id")

                                session.createLoginSession(name, email_id, mobile_no, profile_image, "0", member_type, pass_out, id, token, "", department_id, "")

                                val intent = Intent(this@Activity_Login, Activity_Main::class.java)
                                // CLEAR_TOP with NEW_TASK plus finish() removes this screen, so
                                // back from the main screen does not return to the login form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            val intent = Intent(this@Activity_Login, Activity_OTP::class.java)
                            intent.putExtra("email_st", edt_email.text.toString().trim())
                            startActivity(intent)
                        }
                    } else if (result == "email verification is pending") {
                        val intent = Intent(this@Activity_Login, Activity_OTP::class.java)
                        intent.putExtra("email_st", edt_email.text.toString().trim())
                        intent.putExtra("password", edt_pswd.text.toString().trim())
                        startActivity(intent)
                    } else {
                        // The dialog is full width with wrap-content height and a transparent
                        // background. Touches outside it do not close it, so only the button
                        // dismisses it.
                        val cdc = CustomDialogClass(this@Activity_Login, R.style.WideDialog)
                        cdc.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
                        cdc.setCanceledOnTouchOutside(false)
                        cdc.setTitle("Chinmaya!")
                        // The concatenation with "" turns the result into a String before it is
                        // shown as the message.
                        cdc.setMessage("" + result)
                        cdc.setPositveButton("Done!", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                cdc.dismiss()
                            }
                        })
                        cdc.show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this@Activity_Login, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
                // Runs after every parsed response and after a caught JSONException, so the
                // spinner never stays up on a bad body.
                if (pDialog.isShowing)
                    pDialog.dismiss()
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {

                // The toast only appears if the spinner is still up. VolleyError subclasses not
                // listed here, such as NoConnectionError caught by NetworkError, are matched in
                // this order; anything else closes the spinner with no message.
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                    if (error is TimeoutError) {
                        Toast.makeText(this@Activity_Login, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                    } else if (error is ServerError) {
                        Toast.makeText(this@Activity_Login, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                    } else if (error is AuthFailureError) {
                        Toast.makeText(this@Activity_Login, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                    } else if (error is NetworkError) {
                        Toast.makeText(this@Activity_Login, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                    } else if (error is ParseError) {
                        Toast.makeText(this@Activity_Login, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }) {
            // Volley calls this while building the POST body, so the fields are read at send time
            // rather than at click time. StringRequest form-encodes the map.
            override fun getParams(): MutableMap<String, String>? {
                var MyData: MutableMap<String, String> = HashMap()

                MyData.put("email_id", edt_email.text.toString().trim())
                MyData.put("password", edt_pswd.text.toString().trim())
                // the password is kept out of the log
                Log.e("Activity_Login", " MyData ==>" + MyData.filterKeys { it != "password" })
                return MyData
            }

        }
        // The first timeout is 600000 ms, ten minutes. A backoff multiplier of 1.0 keeps each
        // retry at that same timeout, for up to DEFAULT_MAX_RETRIES retries.
        POSTRequest.setRetryPolicy(DefaultRetryPolicy(600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(POSTRequest)
    }

}

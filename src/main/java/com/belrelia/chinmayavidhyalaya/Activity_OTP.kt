/*
 * Runs the screen where a user types a one-time code sent by email. The email and password arrive
 * as Intent extras, and the email is shown in a text view that later supplies the request
 * parameter. A completed code in the OtpView triggers a POST to the verification endpoint, while
 * tapping the resend text POSTs the email and password to the login endpoint. Both requests first
 * open a progress dialog through callProgress and parse a JSON reply whose "result" field chooses
 * between a success path and a dialog showing that field's text.
 */
package com.belrelia.chinmayavidhyalaya

import android.app.ActionBar
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.mukesh.OtpListener
import com.mukesh.OtpView
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class Activity_OTP : AppCompatActivity() {

    lateinit var otpView: OtpView
    lateinit var back_lay: LinearLayout
    lateinit var pDialog: Dialog
    lateinit var email_tv: CustomFontTextView
    lateinit var resend_tv: CustomFontTextView
    var token: String = ""
    var user_id: String = ""
    /**
     * Held only so the resend request can send it again; it stays empty when the extra is missing
     * or empty.
     */
    var password_st: String = ""
    var user_image: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        otpView = findViewById<View>(R.id.otp_view) as OtpView
        back_lay = findViewById<View>(R.id.back_lay) as LinearLayout
        email_tv = findViewById<View>(R.id.email_tv) as CustomFontTextView
        resend_tv = findViewById<View>(R.id.resend_tv) as CustomFontTextView


        // Missing extras, or null or empty values, leave the email view and password_st empty, so
        // later requests send empty strings rather than failing here.
        val extras = intent.extras
        if (extras != null) {
            if (extras.getString("email_st") != null && extras.getString("email_st") != "") {
                email_tv.setText(extras.getString("email_st"))
            } else {
                email_tv.setText("")
            }
            if (extras.getString("password") != null && extras.getString("password") != "") {
                password_st = extras.getString("password")
            } else {
                password_st = ""
            }
        } else {
            email_tv.setText("")
            password_st = ""
        }

        back_lay.setOnClickListener {
            onBackPressed()

        }

        // The OtpView calls onOtpEntered once the code is complete, and each call starts a new
        // verification request with the entered text.
        otpView.setListener(object : OtpListener {
            override fun onOtpEntered(s: String) {
                Log.e("Activity_Otp", "onOtpEntered ==> $s")
                otp_link(s)
            }

        })

        resend_tv.setOnClickListener {
            resend_otp_link()
        }

    }

    /**
     * Re-sends the login request with the shown email and stored password. A success reply with
     * email_status "1" returns the user to the previous screen.
     */
    private fun resend_otp_link() {
        callProgress()
        val queue = AppController.getInstance().requestQueue
        val url = Root_Domine.domine_name + "login"
        Log.e("Activity_OTP", " url => $url")

        // The listeners are arguments to the anonymous StringRequest constructor, so `this` inside
        // them is the activity, which serves as Context for dialogs and toasts.
        val request: StringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener<String?> { response ->
                    Log.e("Activity_OTP", " response ==>$response")
                    try {
                        val `object` = JSONObject(response)
                        val strResult = `object`.getString("result")
                        // A success result with any email_status other than "1" shows nothing. A
                        // missing email_status key throws JSONException, which the catch below
                        // absorbs.
                        if (strResult.equals("success")) {
                            if (`object`.getString("email_status").equals("1")) {
                                onBackPressed()
                            }
                        } else {
                            // The dialog spans the screen width on a transparent background, and
                            // outside taps do not close it.
                            val cdd = CustomDialogClass(this, R.style.WideDialog)
                            cdd.getWindow()!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
                            cdd.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                            cdd.setCanceledOnTouchOutside(false)
                            cdd.setTitle("Chinmaya!")
                            cdd.setMessage("" + strResult)
                            cdd.setPositveButton("Done!", View.OnClickListener { cdd.dismiss() })
                            cdd.show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                    }
                    // Placed after the try/catch so the progress dialog closes even when the reply
                    // is not valid JSON or lacks an expected key.
                    if (pDialog.isShowing()) pDialog.dismiss()
                },
                Response.ErrorListener { error ->
                    if (pDialog.isShowing()) {
                        // Toasts show only while the progress dialog is still up, so errors pass
                        // silently once the user has cancelled it. Error types outside these five
                        // also produce no toast.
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

                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The email is read from the text view and trimmed, so the value onCreate placed
                // there is what the server receives.
                val MyData = HashMap<String, String>()
                MyData["email_id"] = email_tv.getText().toString().trim()
                MyData["password"] = password_st
                // The password is left out of the log
                Log.e("Activity_OTP", " MyData ==>" + MyData["email_id"])
                return MyData
            }
        }

        // The initial timeout is 600000 ms (ten minutes), with one retry and a backoff multiplier
        // of 1.0, so the retry also waits ten minutes.
        request.setRetryPolicy(DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(request)
    }

    /**
     * Sends the entered code with the shown email to the verification endpoint. On success, a
     * dialog says approval is pending, and its button opens Activity_Login.
     */
    private fun otp_link(vcode: String) {
        callProgress()
        val queue = AppController.getInstance().requestQueue
        val url = Root_Domine.domine_name + "verification"
        Log.e("Activity_OTP", " url ==> $url")

        val request: StringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener<String?> { response ->
                    Log.e("Activity_OTP", " response ==> $response")
                    try {
                        val `object` = JSONObject(response)
                        val strResult = `object`.getString("result")
                        if (strResult.equals("success")) {


                            val cdd = CustomDialogClass(this, R.style.WideDialog)
                            cdd.getWindow()!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
                            cdd.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                            cdd.setCanceledOnTouchOutside(false)
                            cdd.setTitle("Registered Successfully!")
                            cdd.setMessage("Please wait for admin to approve.")
                            cdd.setPositveButton("Done!", View.OnClickListener {
                                cdd.dismiss()
                                val i = Intent(this, Activity_Login::class.java)
                                // CLEAR_TOP removes any activities above an existing
                                // Activity_Login in the task. finish() then closes this screen, so
                                // pressing back does not return to code entry.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(i)
                                finish()

                            })
                            cdd.show()


                        } else {
                            // Any non-success result is shown verbatim as the message. The screen
                            // stays open, so the OtpView can submit another code.
                            val cdd = CustomDialogClass(this, R.style.WideDialog)
                            cdd.getWindow()!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
                            cdd.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                            cdd.setCanceledOnTouchOutside(false)
                            cdd.setTitle("Chinmaya!")
                            cdd.setMessage("" + strResult)
                            cdd.setPositveButton("Done!", View.OnClickListener { cdd.dismiss() })
                            cdd.show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                    }
                    // As in the resend request, dismissal runs whether parsing succeeded or threw.
                    if (pDialog.isShowing()) pDialog.dismiss()
                },
                Response.ErrorListener { error ->
                    if (pDialog.isShowing()) {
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
                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val MyData = HashMap<String, String>()
                MyData["email_id"] = email_tv.getText().toString().trim()
                MyData["verification_code"] = vcode
                Log.e("Activity_OTP", " MyData ==> $MyData")
                return MyData
            }
        }

        // Same ten-minute timeout with one retry as the resend request.
        request.setRetryPolicy(DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(request)
    }

    /**
     * Builds a new translucent full-screen dialog on every call and stores it in pDialog. The
     * callbacks read pDialog when they run, so they dismiss whichever dialog was created last. It
     * must run before a request is queued, because pDialog is lateinit and is read in both
     * callbacks.
     */
    protected fun callProgress() {
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so the back button can hide the spinner while the request keeps running. The
        // error listener then shows no toast.
        pDialog.setCancelable(true);
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }
}

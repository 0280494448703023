/*
 * Shows a forgot-password screen that checks the typed email address, posts it to the server's
 * "forgotpassword" endpoint with Volley and reports the outcome in a dialog or toast. The submit
 * click validates the field and calls forgot_password_link, which opens the progress dialog
 * through callProgress and queues the request. The response or error listener then closes that
 * dialog. The email field and the two touch-capturing layouts share focus state: touching a layout
 * or pressing Done makes the field unfocusable, and touching the field makes it focusable again.
 */
package com.belrelia.chinmayavidhyalaya

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

class Activity_Forgot_Password : AppCompatActivity() {
    lateinit var click_all: LinearLayout
    lateinit var full_click: LinearLayout
    lateinit var edt_email: EditText
    lateinit var submit_button: AppCompatButton
    /**
     * Assigned only in callProgress, which forgot_password_link calls before queuing the request,
     * so both listeners read an initialised dialog; each submit replaces it with a new Dialog.
     */
    lateinit var pDialog: Dialog
    lateinit var back_lay: LinearLayout

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        click_all=findViewById(R.id.click_all)
        full_click=findViewById(R.id.full_click)
        edt_email=findViewById(R.id.edt_email)
        submit_button=findViewById(R.id.submit_button)
        back_lay=findViewById(R.id.back_lay)

        // Only the button gets the bundled bold font; the asset must exist under fonts/ or
        // createFromAsset throws at startup.
        submit_button.typeface=Typeface.createFromAsset(assets, "fonts/Roboto_Bold.ttf")

        back_lay.setOnClickListener {
            onBackPressed()
        }

        // Restores focus and cursor that setup or the Done action turned off; returning false lets
        // the normal touch handling still place the cursor and open the keyboard.
        edt_email.setOnTouchListener { v, event ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                edt_email.isCursorVisible = true
                edt_email.isFocusableInTouchMode = true
            } else{

                edt_email.isCursorVisible = true
                edt_email.isFocusableInTouchMode = true
            }
            false
        }

        // Both branches return false, so after Done hides the cursor the keyboard's default Done
        // handling still runs.
        edt_email.setOnEditorActionListener { v, actionId, event ->
            if (actionId==EditorInfo.IME_ACTION_DONE) {
                edt_email.isFocusable = false
                edt_email.isCursorVisible = false
                false
            } else{
                false
            }
        }

        submit_button.setOnClickListener {
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(submit_button.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // The emptiness check uses the raw text but the pattern check uses trimmed text, so "
            // " passes the first test, trims to "" and gets "Enter valid email id".
            if(edt_email.text.toString().length==0){
                edt_email.error="Enter your email id"
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(edt_email.text.toString().trim()).matches()) {
                edt_email.error = "Enter valid email id"
            }
            else{
                forgot_password_link()
            }
        }
        setup(click_all)
        setup(full_click)
    }

    /**
     * Shows the progress dialog first, because both listeners dismiss pDialog and would fail on an
     * unassigned lateinit field.
     */
    private fun forgot_password_link() {
        callProgress()
        // The app's one shared request queue is used, so a submit starts no new dispatcher threads.
        val queue = AppController.getInstance().requestQueue
        val url = Root_Domine.domine_name + "forgotpassword"
        Log.e("Forgot_Password", " url =>" + url)
        // Volley posts the form body built by getParams and delivers the reply to one of the two
        // listeners on the main thread.
        val stringPostRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener { s ->
                Log.e("Forgot_Password", " response ==>$s")
                try {
                    val js= JSONObject(s)
                    // A reply without a "result" key, or one that is not JSON, throws
                    // JSONException and ends in the parse-error toast.
                    val result=js.getString("result")
                    // "success" shows a confirmation whose button also leaves this screen through
                    // onBackPressed.
                    if(result=="success"){
                        val cdc = CustomDialogClass(this@Activity_Forgot_Password, R.style.WideDialog)
                        cdc.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        cdc.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        cdc.setCanceledOnTouchOutside(false)
                        cdc.setTitle("Greenwood!")
                        cdc.setMessage("Please wait..!, Will send an email to change your password.")
                        cdc.setPositveButton("Done!", View.OnClickListener {
                            cdc.dismiss()
                            onBackPressed()
                        })
                        cdc.show()
                    }
                    else if(result=="failed"){
                        // "failed" shows the not-registered message and keeps the screen open for
                        // another try.
                        val cdc = CustomDialogClass(this@Activity_Forgot_Password, R.style.WideDialog)
                        cdc.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        cdc.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        cdc.setCanceledOnTouchOutside(false)
                        cdc.setTitle("Greenwood!")
                        cdc.setMessage("Enter registered email ID")
                        cdc.setPositveButton("Done!", View.OnClickListener {
                            cdc.dismiss()
                        })
                        cdc.show()
                    }
                    else{
                        val cdc = CustomDialogClass(this@Activity_Forgot_Password, R.style.WideDialog)
                        cdc.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        cdc.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        cdc.setCanceledOnTouchOutside(false)
                        cdc.setTitle("Greenwood!")
                        // Any other result value is shown to the user as sent by the server.
                        cdc.setMessage(""+result)
                        cdc.setPositveButton("Done!", View.OnClickListener {
                            cdc.dismiss()
                        })
                        cdc.show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this@Activity_Forgot_Password, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }

                // The progress dialog is dismissed after every response, including one that fails
                // JSON parsing, which shows the parse error toast.
                if (pDialog.isShowing) pDialog.dismiss()
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) {
                    // Toasts appear only while the progress dialog is still showing; because it is
                    // cancelable, a user who dismissed it sees no error message. Error types other
                    // than the five checked show nothing either.
                    pDialog.dismiss()
                    if (error is TimeoutError) {
                        Toast.makeText(this@Activity_Forgot_Password, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                    } else if (error is ServerError) {
                        Toast.makeText(this@Activity_Forgot_Password, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                    } else if (error is AuthFailureError) {
                        Toast.makeText(this@Activity_Forgot_Password, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                    } else if (error is NetworkError) {
                        Toast.makeText(this@Activity_Forgot_Password, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                    } else if (error is ParseError) {
                        Toast.makeText(this@Activity_Forgot_Password, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                    }
                }
            }) {

            // Called by Volley when it builds the request body, so it reads the field at send
            // time, not at click time.
            override fun getParams(): Map<String, String> {
                val MyData = HashMap<String, String>()
                // The address is trimmed before sending, as it is for the check in the click handler.
                MyData.put("email_id", edt_email.text.toString().trim())

                Log.e("Forgot_Password", " MyData ==>$MyData")
                return MyData
            }
        }

        // The retry policy is set before the request is queued, so the dispatcher always sees it;
        // the values give a 600000 ms (ten minute) timeout and one retry.
        stringPostRequest.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringPostRequest)
    }

    // Touching any non-input view drops focus from the email field and hides the keyboard.
    fun setup(view: View) {
        // EditText views are left out so this listener never takes focus away from an input being
        // touched; here it is applied to click_all and full_click.
        if (view !is EditText) {
            view.setOnTouchListener { v, event ->
                edt_email.isFocusable = false
                edt_email.isCursorVisible = false
                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // Returning false passes the touch on, so the layout's own click handling still
                // runs.
                false
            }
        }
    }

    /**
     * Builds a fresh full-screen translucent dialog on every call; a second submit while one is
     * showing replaces the reference and leaves the older dialog open.
     */
    protected fun callProgress() {
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable means the back key closes only the spinner; the queued request still runs and
        // its listener finds the dialog not showing.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        // The indicator is looked up after show; its name string must match an indicator class the
        // AVLoadingIndicatorView library recognises.
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")


    }
}

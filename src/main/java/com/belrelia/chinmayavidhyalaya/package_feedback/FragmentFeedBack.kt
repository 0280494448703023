/*
 * Lets a signed-in user type a feedback message and post it to the server. onCreateView binds the
 * views and hooks a menu button and a toggle to the activity's shared drawer. It then reads the
 * token and user id from the session and wires the submit button. A non-blank message goes to
 * feedback_link, which opens the progress dialog from callProgress and posts the trimmed text
 * through the shared Volley queue; the response or error listener closes that dialog and reports
 * the outcome. onDestroyView removes the drawer listener, cancels this fragment's requests and
 * dismisses the dialog.
 */
package com.belrelia.chinmayavidhyalaya.package_feedback

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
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
import com.android.volley.toolbox.StringRequest
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.rengwuxian.materialedittext.MaterialEditText
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentFeedBack : Fragment() {
    /**
     * Both start empty and are filled from the session in onCreateView; feedback_link reads them
     * when it builds the URL.
     */
    var token_st: String = ""
    var user_id_st: String = ""
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var full_click: RelativeLayout
    lateinit var side_menu_lay: LinearLayout
    lateinit var manu_iv: ImageView
    lateinit var submit_tv: CustomFontTextView
    lateinit var edt_message: MaterialEditText
    /**
     * Assigned only in callProgress, which feedback_link calls before queueing the request, so the
     * listeners that read it find it set; onDestroyView must still check isInitialized, since the
     * user may never have submitted.
     */
    lateinit var pDialog: Dialog
    lateinit var click_full: LinearLayout
    lateinit var sessionManager: SessionManager
    lateinit var scrollView: ScrollView

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View = inflater.inflate(R.layout.fragment_feedback, container, false)

        side_menu_lay = view.findViewById<LinearLayout>(R.id.side_menu_lay)
        manu_iv = view.findViewById<ImageView>(R.id.manu_iv)
        full_click = view.findViewById<RelativeLayout>(R.id.full_click)
        click_full = view.findViewById<LinearLayout>(R.id.click_full)
        submit_tv = view.findViewById<CustomFontTextView>(R.id.submit_tv)
        edt_message = view.findViewById<MaterialEditText>(R.id.edt_message)
        scrollView = view.findViewById<ScrollView>(R.id.scrollView)

        // Hides the soft keyboard, then flips the drawer: if it is open it closes, otherwise it
        // opens from the start edge.
        side_menu_lay.setOnClickListener { view ->
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(side_menu_lay.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            if (Activity_Main.drawer.isDrawerOpen(GravityCompat.START)) {
                Activity_Main.drawer.closeDrawer(GravityCompat.START)
            }
            else {
                Activity_Main.drawer.openDrawer(GravityCompat.START)
            }
        }

        // This toggle is added to the shared drawer each time the view is created and removed
        // in onDestroyView, so listeners do not pile up over repeated visits.
        toggle = object : ActionBarDrawerToggle(activity, Activity_Main.drawer,
                R.string.open, R.string.close) {

            private val scaleFactor = 6f

            // The menu button mirrors the drawer state: the menu icon while closed, the back icon
            // while open.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                manu_iv.setImageResource(R.mipmap.menu_icon)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                manu_iv.setImageResource(R.mipmap.back_icon)
            }
        }
        Activity_Main.drawer.addDrawerListener(toggle)
        // Aligns the toggle's indicator with whatever state the drawer is already in when this
        // view is created.
        toggle.syncState()

        // Scrolls so the field's bottom edge is visible and turns the cursor and touch focus back
        // on after setup's listener cleared them; returning false lets the EditText still handle
        // the touch, so it takes focus and raises the keyboard.
        edt_message.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                focusOnView(v!!)

                edt_message.setCursorVisible(true)
                edt_message.setFocusableInTouchMode(true)
                return false
            }
        })

        // The !! on both entries throws if the session lacks a token or user_id, so the screen
        // expects a logged-in session.
        sessionManager = SessionManager(activity as Context)
        val user: HashMap<String, String> = sessionManager.getUserDetails()
        token_st = user["token"]!!
        user_id_st = user["user_id"]!!

        submit_tv.setOnClickListener { view ->
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(submit_tv.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            val message = edt_message.getText().toString()

            // Trimming means a whitespace-only message such as "   " is rejected like an empty
            // one: the field shows a red error and no request is sent.
            if (message.trim().toString() == "") {
                edt_message.setError("Message field should not be empty")
                edt_message.setErrorColor(resources.getColor(R.color.red))
            }
            else {
                feedback_link()
            }

        }

        // Only click_full gets the touch-to-dismiss behaviour; other views keep their default
        // touch handling.
        setup(click_full)

        return view
    }

    /**
     * Posting to a Handler created on the main thread defers the scroll until the current touch
     * event is processed. getBottom is relative to the target's parent, so the target is brought
     * fully into view only when it is a direct child of the scroll content.
     */
    private fun focusOnView(target :View) {
        Handler().post(object : Runnable{
            override fun run() {
                scrollView.scrollTo(0, target.getBottom())
            }
        })
    }

    private fun focusOnView_top(target :View) {
        Handler().post(object : Runnable{
            override fun run() {
                scrollView.scrollTo(0, target.getTop())
            }
        })
    }

    /**
     * Views that are not an EditText get a listener that makes the message field unfocusable,
     * hides its cursor and closes the keyboard, so tapping empty space ends editing; returning
     * false lets the touch continue to other handlers.
     */
    private fun setup(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {

                    edt_message.setFocusable(false)
                    edt_message.setCursorVisible(false)

                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    return false
                }
            })

        }

    }

    private fun feedback_link() {
        callProgress()

        // The app's one shared request queue is used, so a submit starts no new dispatcher threads.
        val queue = AppController.getInstance().requestQueue
        // The token and user id travel as query parameters, while the message goes in the POST
        // body from getParams; for example, a token of abc and user id 7 give a URL ending in
        // send_feedback/?token=abc&user_id=7.
        val url_feedback: String = Root_Domine.domine_name + "send_feedback/?token=" + token_st + "&user_id=" + user_id_st

        // The token stays out of the log
        Log.e("FragmentFeedBack", " url_feedback =>" + Root_Domine.domine_name + "send_feedback/")

        val postRequest = object : StringRequest(Request.Method.POST, url_feedback,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        Log.e("FragmentFeedBack", " response_feedback ==>" + response)

                        try {
                            // If "result" is missing, getString throws JSONException, which lands
                            // in the catch below and shows the parse-error toast.
                            val jObject = JSONObject(response)
                            val result: String = jObject.getString("result")

                            if (result == "success") {
                                edt_message.setText("")

                                // The dialog needs the fragment to still be attached, which it is:
                                // onDestroyView cancels the request before the fragment detaches.
                                val cdc = CustomDialogClass(activity as Context, R.style.WideDialog)
                                cdc.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                cdc.getWindow().setBackgroundDrawableResource(android.R.color.transparent)
                                cdc.setCanceledOnTouchOutside(false)

                                cdc.setTitle("Brightwood!")
                                cdc.setMessage("Thank you, Your feedback has been sent successfully.")

                                cdc.setPositveButton("Done!", View.OnClickListener {
                                    cdc.dismiss()
                                })

                                cdc.show()
                            } else {
                                // Any result other than "success" is shown to the user verbatim,
                                // and the typed message stays in the field so it can be resent.
                                Toast.makeText(activity, "" + result, Toast.LENGTH_SHORT).show()
                            }
                        }
                        catch (e: JSONException) {
                            e.printStackTrace()
                            Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                        }


                        // The dialog is dismissed whether parsing succeeded, failed with a
                        // JSONException, or returned a result other than "success"; only "success"
                        // clears the message and shows the thank-you dialog, the others a toast.
                        if (pDialog.isShowing)
                            pDialog.dismiss()
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        // Toasts appear only while the progress dialog is still showing; because
                        // callProgress makes that dialog cancelable, a user who dismissed it with
                        // back gets no error message.
                        if (pDialog.isShowing) {
                            pDialog.dismiss()

                            if (error is TimeoutError) {
                                Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                            }
                            else if (error is ServerError) {
                                Toast.makeText(activity, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                            }
                            else if (error is AuthFailureError) {
                                Toast.makeText(activity, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                            }
                            else if (error is NetworkError) {
                                Toast.makeText(activity, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                            }
                            else if (error is ParseError) {
                                Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }) {

            // Volley calls this while building the form-encoded body, so the field is read at send
            // time rather than when submit was tapped; trimming strips leading and trailing
            // whitespace, the same test the submit check uses.
            override fun getParams(): Map<String, String> {
                val MyData = HashMap<String, String>()
                MyData["message"] = edt_message.getText().toString().trim()

                Log.e("FragmentFeedBack", " MyData ==>" + MyData)

                return MyData
            }

        }

        // The policy is set before the request is queued, so the dispatcher always sees it; the
        // timeout is 600000 ms (ten minutes) with one retry and a backoff multiplier of 1.0.
        postRequest.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Tagging with this fragment is what lets onDestroyView's cancelAll(this) find and cancel
        // the request.
        postRequest.tag = this
        queue.add(postRequest)
    }

    protected fun callProgress() {
        // A new full-screen translucent dialog is created on each submit and replaces the earlier
        // pDialog reference.
        pDialog = Dialog(activity as Context, android.R.style.Theme_Translucent)
        // Window.FEATURE_NO_TITLE must be requested before setContentView.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back dismisses the spinner but does not cancel the request, which still completes and
        // updates the field and dialogs.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<AVLoadingIndicatorView>(R.id.avi)
        // The indicator is chosen by class name as a string, so a misspelt name is not caught at
        // compile time.
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        Activity_Main.drawer.removeDrawerListener(toggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        // pDialog exists only if callProgress ran, so isInitialized guards the case where nothing
        // was ever submitted.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

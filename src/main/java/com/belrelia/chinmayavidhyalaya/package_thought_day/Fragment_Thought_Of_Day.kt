/*
 * Shows the thought of the day in a fragment, with a slide-out drawer button wired to the drawer
 * held by the main activity. Creating the view binds the widgets, hooks a toggle into that drawer
 * to swap the menu icon, and reads the session before it starts one GET request. The request shows
 * a full-screen progress dialog, and its answer fills the text, the date and a picture, or its
 * failure shows a toast. The progress dialog field is shared by the request code and the teardown,
 * so it must exist before any answer comes back.
 */
package com.belrelia.chinmayavidhyalaya.package_thought_day

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class Fragment_Thought_Of_Day : Fragment() {

    /**
     * Built fresh on every onCreateView, so onDestroyView must remove the same instance it added.
     */
    lateinit var mDrawerToggle : ActionBarDrawerToggle

    lateinit var side_menu_lay: LinearLayout
    lateinit var manu_iv: ImageView
    lateinit var thought_tv: CustomFontTextView
    lateinit var date_tv: CustomFontTextView
    lateinit var thought_iv: ImageView

    /**
     * Set by callProgress; both response listeners read it, so it must be assigned before the
     * request is queued.
     */
    lateinit var pDialog: Dialog

    lateinit var sessionManager: SessionManager
    var user_id_st = ""
    var token_st = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_thought_of_day, container, false)

        // Each id must be in fragment_thought_of_day, or the lateinit fields stay unset and later
        // use throws.
        side_menu_lay = view.findViewById(R.id.side_menu_lay)
        manu_iv = view.findViewById(R.id.manu_iv)
        thought_tv = view.findViewById(R.id.thought_tv)
        thought_iv = view.findViewById(R.id.thought_iv)
        date_tv = view.findViewById(R.id.date_tv)


        // One tap on the menu area opens a closed drawer or closes an open one, always on the
        // START edge.
        side_menu_lay.setOnClickListener(View.OnClickListener {
            if (Activity_Main.drawer.isDrawerOpen(GravityCompat.START)) {
                Activity_Main.drawer.closeDrawer(GravityCompat.START)
            } else {
                Activity_Main.drawer.openDrawer(GravityCompat.START)
            }
        })

        // set menu icon (Animation)
        mDrawerToggle = object : ActionBarDrawerToggle(activity, Activity_Main.drawer, R.string.open, R.string.close) {
            private val scaleFactor = 6f /** Called when a drawer has settled in a completely closed state. */
            // The icon follows the drawer's settled state: the menu icon when closed, the back
            // icon when open.
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                manu_iv.setImageResource(R.mipmap.menu_icon)
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                manu_iv.setImageResource(R.mipmap.back_icon)
            }
        }
        // The toggle is added to the shared drawer each time a view is created and removed in
        // onDestroyView.
        Activity_Main.drawer.addDrawerListener(mDrawerToggle)
        // Brings the toggle in line with the drawer's current open or closed state.
        mDrawerToggle.syncState()

        // Session Manager
        sessionManager = SessionManager(activity)
        val user: HashMap<String, String> = sessionManager.getUserDetails()
        // Both keys must be in the stored session; if either is missing, the !! throws here and
        // the view is never returned.
        token_st = user.get("token")!!
        user_id_st = user.get("user_id")!!

        // The request needs a context for its dialog and toasts, so it is started only while an
        // activity is attached.
        if (activity != null) {
            thought_day_link()
        }

        return view
    }

    private fun thought_day_link() {

        var url_thought_day = Root_Domine.domine_name+"thought_of_the_day"
        // The dialog opens before queuing, so the listeners can always dismiss it.
        callProgress()
        Log.e("Thought_Of_Day", " url ==> " + url_thought_day)
        var request: JsonObjectRequest = object : JsonObjectRequest(Method.GET, url_thought_day, null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {

                    Log.e("Thought_Of_Day", " response ==> " + response)
                    try {
                        // The response is turned back into text and parsed again; a null response
                        // becomes the text "null" and ends in a JSONException.
                        var responseObj = JSONObject(response.toString())

                        val stStatus = responseObj.getString("result")
                        // Any other result value leaves the views as they were, and the dialog is
                        // still dismissed below.
                        if (stStatus == "success") {

                            var data_array = responseObj.getJSONArray("data")

                            // Each item writes the same views, so the last one wins; with three
                            // items, the third item's thought, date and picture stay on screen.
                            for(i in 0 until data_array.length()){

                                var item_obj = data_array.getJSONObject(i)
                                item_obj.getString("_id")
                                var quotes = item_obj.getString("quotes")
                                var date = item_obj.getString("date")
                                var thought = item_obj.getString("thought")

                                thought_tv.setText(thought)
                                date_tv.setText(date)
                                // OR-ing the flag keeps the paint flags already set and adds the
                                // underline.
                                date_tv.setPaintFlags(date_tv.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);

                                // An empty quotes value is not loaded as a URL; the default icon
                                // is shown instead.
                                if(quotes != null && quotes != ""){

                                    Picasso.get().load(quotes).placeholder(R.mipmap.default_icon).into(thought_iv)

                                }else{
                                    thought_iv.setImageResource(R.mipmap.default_icon)
                                }
                            }
                        }

                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                    // This runs after the try block, so the dialog also closes when parsing fails.
                    if (pDialog.isShowing()) pDialog.dismiss()
                }
            }, object : Response.ErrorListener{
                // Toasts appear only while the dialog is still showing, so a dialog already closed
                // with the back key hides the error.
                override fun onErrorResponse(error: VolleyError?) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss()
                        // Only these five Volley error types get a message; any other error just
                        // closes the dialog.
                        if (error is TimeoutError) {
                            Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                        } else if (error is ServerError) {
                            Toast.makeText(
                                activity, "Oops! Server Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (error is AuthFailureError) {
                            Toast.makeText(
                                activity, "Oops! Authentication Failure Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (error is NetworkError) {
                            Toast.makeText(
                                activity, "Oops! Network Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (error is ParseError) {
                            Toast.makeText(
                                activity, "Oops! Parse Error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }){
        }
        // The retry policy is set before the request is queued, so the dispatcher always reads
        // it. 600000 ms is a 10-minute socket timeout per attempt.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // The fragment is the tag, so onDestroyView can cancel only this fragment's requests.
        request.tag = this
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Each call makes a new translucent dialog and puts it in pDialog in place of any earlier one.
     */
    protected fun callProgress() {
        pDialog = Dialog(activity,android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A cancelable dialog can be closed with the back key while the request goes on.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        var avi = pDialog.findViewById<AVLoadingIndicatorView>(R.id.avi)
        avi.setIndicator("LineScalePulseOutIndicator");
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        Activity_Main.drawer.removeDrawerListener(mDrawerToggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        // The check stops an unset dialog from throwing when the view is torn down before any
        // request was made.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

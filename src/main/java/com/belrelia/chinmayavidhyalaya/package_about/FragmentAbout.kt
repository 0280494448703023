/*
 * Shows a school's about page. onCreateView binds the views, hooks the menu button and a drawer
 * listener to the drawer shared through the main activity, and reads the token and user id from
 * the session; when an activity is present, it asks the server for the about data. about_link
 * shows a progress dialog and queues a GET request tagged with the fragment; its listeners fill
 * the name, founding year, logo and a web view holding the description, then close the dialog.
 * onDestroyView removes the drawer listener, cancels the tagged requests and closes the dialog, so
 * all of this lasts only as long as the view.
 */
package com.belrelia.chinmayavidhyalaya.package_about

import android.app.Dialog
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main.Companion.drawer
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentAbout : Fragment(){

    /**
     * Always set in onCreateView before the view is returned, so onDestroyView can remove it from
     * the drawer.
     */
    lateinit var toggle : ActionBarDrawerToggle

    lateinit var side_menu_lay : LinearLayout
    lateinit var manu_iv : ImageView
    lateinit var logo_iv : ImageView
    lateinit var college_name_tv : CustomFontTextView
    lateinit var found_on_tv : CustomFontTextView
    lateinit var webView : WebView
    lateinit var thought_iv : ImageView
    /**
     * Both start empty and are filled in onCreateView before about_link puts them into the URL; a
     * request built earlier would carry empty values.
     */
    var token_st : String = ""
    var user_id_st : String = ""

    /**
     * Each callProgress call replaces this with a new dialog, so the listeners and onDestroyView
     * reach only the latest one.
     */
    lateinit var pDialog : Dialog

    lateinit var sessionManager : SessionManager


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.fragment_about, container, false)

        side_menu_lay = view.findViewById(R.id.side_menu_lay)
        manu_iv = view.findViewById(R.id.manu_iv)
        logo_iv = view.findViewById(R.id.logo_iv)
        college_name_tv = view.findViewById(R.id.college_name_tv)
        found_on_tv = view.findViewById(R.id.found_on_tv)
        webView = view.findViewById(R.id.webView)


        // Tapping the menu area flips the drawer: it closes it when it is open at the start edge
        // and opens it otherwise.
        side_menu_lay.setOnClickListener {
            if(drawer.isDrawerOpen(Gravity.START)){
                drawer.closeDrawer(Gravity.START)
            }else{
                drawer.openDrawer(Gravity.START)
            }
        }

        toggle = object : ActionBarDrawerToggle(
                activity,
                drawer,
                R.string.open,
                R.string.close
        ){
            private val scaleFactor = 6f
            // The menu button's icon follows the drawer: the menu icon when it is closed and the
            // back icon when it is open. These callbacks run only while the toggle is registered,
            // between addDrawerListener and onDestroyView.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                manu_iv.setImageResource(R.mipmap.menu_icon)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                manu_iv.setImageResource(R.mipmap.back_icon)
            }
        }

        // The listener is added to the shared drawer for this view and removed in onDestroyView.
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        sessionManager = SessionManager(activity)
        val userDetails : HashMap<String,String> = sessionManager.getUserDetails()
        // Both keys must be in the session; a missing one makes !! throw a NullPointerException,
        // and the view is never returned.
        token_st = userDetails.get("token")!!
        user_id_st = userDetails.get("user_id")!!

        // about_link needs an activity for the progress dialog it builds and for the error toasts.
        if(activity != null) {
            about_link()
        }

        return view
    }

    private fun about_link(){


        // With token "t" and user id "7", the URL ends in about_chinmaya/?token=t&user_id=7; the
        // values are inserted as they are, with no URL encoding.
        val url : String = "${Root_Domine.domine_name}about_chinmaya/?token=${token_st}&user_id=${user_id_st}"
        // The dialog is shown before the request is queued, so pDialog is set by the time either
        // listener reads it.
        callProgress()
        // the query string carries the session token, so it is left out of the log
        Log.e("FragmentAbout"," url ==> "+url.substringBefore("?"))
        val request =
                @RequiresApi(Build.VERSION_CODES.O)
                object : JsonObjectRequest(Request.Method.GET, url, null,
                        Response.Listener { response ->
                            Log.e("FragmentAbout"," response ==> "+response)
                            try {
                                val responseObj = JSONObject(response.toString())
                                // Only a result of "success" fills the views; any other value goes
                                // straight to closing the dialog. A missing key throws
                                // JSONException, which is caught below.
                                if(responseObj.getString("result") == "success") {
                                    val data_array : JSONArray = responseObj.getJSONArray("data")
                                    val data_size : Int = data_array.length()
                                    // The range 0..data_size-1 is empty for an empty array, so
                                    // nothing changes. Every item writes to the same views, so
                                    // with several items the last one stays shown; for example,
                                    // two items leave the second college name on screen.
                                    for (item in 0..data_size-1) {
                                        val item_obj : JSONObject = data_array.getJSONObject(item)
                                        // The value is discarded, but getString still throws when
                                        // an item has no "_id", which abandons the rest of the
                                        // parse.
                                        item_obj.getString("_id")
                                        val college_name_st = item_obj.getString("college_name")
                                        val logo_st = item_obj.getString("logo")
                                        val start_year_st = item_obj.getString("start_year")
                                        val description_st = item_obj.getString("description")

                                        college_name_tv.setText(college_name_st)
                                        found_on_tv.setText(start_year_st)
                                        // OR-ing the flag keeps the existing paint flags and makes
                                        // repeated calls harmless.
                                        found_on_tv.setPaintFlags(found_on_tv.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
                                        // An empty logo string shows the default icon directly;
                                        // otherwise Picasso shows the default icon as a
                                        // placeholder until the image arrives.
                                        if(logo_st != null && logo_st != "") {
                                            Picasso.get().load(logo_st).placeholder(R.mipmap.default_icon).into(logo_iv)
                                        }else{
                                            logo_iv.setImageResource(R.mipmap.default_icon)
                                        }

                                        // An empty description sets the web view to GONE, so it
                                        // takes no space in the layout.
                                        if(description_st != null && description_st != ""){
                                            webView.setVisibility(View.VISIBLE)
                                            webView.clearView()
                                            webView.clearCache(true)
                                            webView.settings.defaultTextEncodingName = "utf-8"
                                            webView.settings.setAppCacheMaxSize(1L)
                                            webView.setBackgroundColor(0x00000000) // make webview transparent

                                            webView.loadUrl("about:blank")

                                            webView.visibility = View.VISIBLE
                                            val head : String = "<html><head> <style>table, th, td {\n" +
                                                    "    border: 1px solid black;\n" +
                                                    "    border-collapse: collapse;\n" +
                                                    "    width: %s;\n" +
                                                    "}\n" +
                                                    "th, td {\n" +
                                                    "    padding: 5px;\n" +
                                                    "    text-align: left;    \n" +
                                                    "}</style>"+
                                                    "<body style=\"text-align:justify;color:#5E5F61;font-size:12px;\"> %s "+
                                                    "</body></head></html>"
                                            val mimeType = "text/html; charset=utf-8"
                                            // loadDataWithBaseURL takes the page as it is; loadData
                                            // would read it as a URL, where the "#" of the colour
                                            // above starts a fragment and cuts the page short.
                                            val encoding = "utf-8"
                                            // The format string takes two %s slots: the table
                                            // width "100%" and the description's own HTML, so
                                            // its markup and the table styles apply.
                                            webView.loadDataWithBaseURL(null, String.format(head, "100%", description_st), mimeType, encoding, null)

                                        }else{
                                            webView.setVisibility(View.GONE)

                                        }

                                    }

                                }


                            } catch (e1 : JSONException) {
                                e1.printStackTrace()
                            }

                            // This runs after the try/catch, so the dialog closes on success, on a
                            // non-success result and on a parse failure alike.
                            if (pDialog.isShowing) pDialog.dismiss()

                        },
                        object : Response.ErrorListener {
                            override fun onErrorResponse(error: VolleyError) {
                                // errors are only reported while the progress dialog is still up
                                if (pDialog.isShowing) {
                                    pDialog.dismiss()
                                    // Only these five error types produce a toast; any other
                                    // VolleyError just closes the dialog.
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
                            }
                        })
                {

                }
        // The retry policy is set before the request is queued, so the dispatcher thread always
        // sees it: a 600000 ms (ten minute) timeout per attempt.
        request.retryPolicy = DefaultRetryPolicy(600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The fragment itself is the tag, which cancelAll(this) in onDestroyView matches.
        request.tag = this
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Builds a new translucent, title-less dialog on each call and shows it. It is cancelable, so
     * the back key can close it before the response arrives, and that also silences the error
     * toasts. The indicator view comes from progress_dialog_layout and gets its animation by name.
     */
    protected fun callProgress() {
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        drawer.removeDrawerListener(toggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        // isInitialized covers the case where about_link never ran because there was no activity,
        // so no dialog was ever created.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

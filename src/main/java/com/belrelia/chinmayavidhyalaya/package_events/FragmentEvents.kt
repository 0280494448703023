/*
 * Shows a two-column grid of events loaded from the server each time the fragment resumes, and
 * ties a menu button to the activity's shared navigation drawer. onCreateView binds the views,
 * hooks a drawer toggle onto Activity_Main.drawer and reads the session token and user id.
 * onResume then calls event_list_link, which opens a progress dialog through callProgress and
 * queues a Volley GET tagged with the fragment. The response listener rebuilds event_array and
 * picks between the list and the empty-state text, while the error listener closes the dialog and
 * shows a toast. onDestroyView detaches the toggle, cancels the tagged requests and closes the
 * dialog.
 */
package com.belrelia.chinmayavidhyalaya.package_events

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_events.adapter_package.Adapter_Events
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Event_Array
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Interest_User_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentEvents : Fragment() {

    lateinit var drawerToggle : ActionBarDrawerToggle

    lateinit var side_menu_lay: LinearLayout
    lateinit var manu_iv: ImageView
    lateinit var error_tv: CustomFontTextView

    lateinit var pDialog: Dialog
    lateinit var sessionManager: SessionManager
    /**
     * Both stay empty until onCreateView fills them from the session, and event_list_link builds
     * its query from them, so onCreateView must run before any load.
     */
    var token_st = ""
    var user_id_st = ""

    /**
     * The same list object is kept across loads; the adapter and the details intent both receive
     * this instance, not a copy.
     */
    var event_array = ArrayList<Event_Array>()
    lateinit var adapter_Events: Adapter_Events
    lateinit var event_ListView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_events, container, false)
            side_menu_lay = view.findViewById<LinearLayout>(R.id.side_menu_lay)
            manu_iv = view.findViewById<ImageView>(R.id.manu_iv)
            error_tv = view.findViewById<CustomFontTextView>(R.id.error_tv)
            event_ListView = view.findViewById<RecyclerView>(R.id.event_ListView)

            //----------------------------------- side menu ---------------------------------------------------------------------------------

            side_menu_lay.setOnClickListener {
                // The button toggles the drawer: an open drawer is closed, and a closed one is
                // opened.
                if (Activity_Main.drawer.isDrawerOpen(GravityCompat.START)) {
                    Activity_Main.drawer.closeDrawer(GravityCompat.START)
                } else {
                    Activity_Main.drawer.openDrawer(GravityCompat.START)
                }
            }

            // The overrides only change manu_iv's icon, showing the back icon while the drawer is
            // open and the menu icon once it closes.
            drawerToggle = object : ActionBarDrawerToggle(activity, Activity_Main.drawer, R.string.open, R.string.close) {
                private val scaleFactor = 6f
                //Called when drawer is closed
                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    manu_iv.setImageResource(R.mipmap.menu_icon)

                }
                //Called when a drawer is opened
                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    manu_iv.setImageResource(R.mipmap.back_icon)
                }
            }
            // The listener is added to the drawer that Activity_Main holds statically for this
            // view only; onDestroyView removes it.
            Activity_Main.drawer.addDrawerListener(drawerToggle)

            // Aligns the toggle with whatever state the drawer is already in when this view is
            // created.
            drawerToggle.syncState()

            //---------------------------------------End of side Manu Bar--------------------------------------------------------

            sessionManager = SessionManager(activity)
            val userDetails = sessionManager.getUserDetails()
            // Both use !!, so a session map without "token" or "user_id" throws here and the view
            // is never returned; a stored login is required.
            token_st = userDetails["token"]!!
            user_id_st = userDetails["user_id"]!!

        return view
    }

    override fun onResume() {
        super.onResume()
        // The dialog, toasts and adapter all need the activity as context, so no load starts
        // without one.
        if (activity != null){
            event_list_link()
        }
    }


    private fun event_list_link() {
        // The token and user id are appended to the query string exactly as stored; the log leaves
        // the query out.
        val url = Root_Domine.domine_name + "all_events/?token=" + token_st + "&user_id=" + user_id_st
        // The dialog is created before the request is queued, so pDialog is always initialized by
        // the time either listener reads it.
        callProgress()

        Log.e("FragmentEvents", " url ==> " + url.substringBefore("?"))

        val jsonObjectRequest = @RequiresApi(Build.VERSION_CODES.O)
        object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->
            Log.e(
                "FragmentEvents",
                " response ==> $response"
            )

            // The list is cleared first so a reload replaces the old events instead of appending.
            // If parsing throws partway through, the events added before the failure stay in the
            // list and are still shown below.
            event_array.clear()
            try {
                val jsonObject = JSONObject(response.toString())
                val result = jsonObject.getString("result")
                // Any result other than "success" leaves the list empty, which leads to the
                // empty-state text.
                if (result == "success") {
                    val jsonArray = jsonObject.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val _id = jsonObject1.getString("_id")
                        val image = jsonObject1.getString("image")
                        val title = jsonObject1.getString("title")
                        val description = jsonObject1.getString("description")
                        val venue = jsonObject1.getString("venue")
                        val venue_url = jsonObject1.getString("venue_url")
                        val date = jsonObject1.getString("date")
                        val from_time = jsonObject1.getString("from_time")
                        val to_time = jsonObject1.getString("to_time")
                        // getString and getJSONArray throw JSONException when a key is missing,
                        // which ends the whole loop at that event.
                        val interested_status = jsonObject1.getString("interested_status")

                        val interested_users_array = jsonObject1.getJSONArray("interested_users")
                        var interest_user_array = ArrayList<Interest_User_Array>()
                        for (j in 0 until interested_users_array.length()) {
                            val jsonObject2 = interested_users_array.getJSONObject(j)
                            // These _id and image values shadow the event's own only inside this
                            // inner loop; the Event_Array built below still gets the event's
                            // values.
                            val _id = jsonObject2.getString("_id")
                            val name = jsonObject2.getString("name")
                            val email_id = jsonObject2.getString("email_id")
                            val mobile_no = jsonObject2.getString("mobile_no")
                            val image = jsonObject2.getString("image")
                            val items = Interest_User_Array(_id, name, email_id, mobile_no, image,"0")
                            interest_user_array.add(items)
                        }
                        val items = Event_Array(_id, image, title, description, venue, venue_url,
                            date, from_time, to_time,interested_status,"0",interest_user_array)
                        event_array.add(items)
                    }
                }

                Log.e("FragmentEvents", "event_array ==> " + event_array.size)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Results are applied even when the user has already dismissed the cancelable
            // progress dialog.
            if (pDialog.isShowing) pDialog.dismiss()
            // For example, data holding 3 events fills a grid of two rows, two cells and then one;
            // 0 events, a non-success result or a failure on the first event shows error_tv
            // instead.
            if (event_array.size > 0) {
                error_tv.visibility = View.GONE
                event_ListView.visibility = View.VISIBLE

                // A new adapter and layout manager are set on every response, so the grid is
                // rebuilt from the top after each resume.
                adapter_Events = Adapter_Events(activity, event_array)
                event_ListView.layoutManager = GridLayoutManager(activity, 2)
                event_ListView.adapter = adapter_Events
                adapter_Events.notifyDataSetChanged()


                // The click handler ignores position and status and sends the whole list together
                // with viewPosition, leaving it to Activity_Event_Details to pick the event by
                // that index.
                adapter_Events.SetOnItemClickListener(object : Adapter_Events.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int, status: String, viewPosition: Int) {

                        val intent = Intent(activity, Activity_Event_Details::class.java)
                        intent.putExtra("viewPosition", viewPosition)
                        intent.putExtra("event_array", event_array)
                        startActivity(intent)

                    }
                })

            } else {
                Log.e("FragmentEvents", "events list is empty")
                error_tv.visibility = View.VISIBLE
                event_ListView.visibility = View.GONE
            }

        }, Response.ErrorListener { error ->
            if (pDialog .isShowing ) {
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
        }) {}
        // The retry policy gives a 600,000 ms initial timeout and one retry, and a
        // backoff multiplier of 1 keeps the retry at that same timeout.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // This tag is what lets onDestroyView cancel every request this fragment queued with a
        // single cancelAll(this).
        jsonObjectRequest.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    protected fun callProgress() {
        // Each call replaces pDialog, and the response and error listeners read whichever dialog
        // the field holds when they run; one still showing from an earlier resume is closed first.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
        // The translucent theme makes the dialog cover the screen with a see-through backdrop
        // behind the loading indicator.
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        // The Android window rule is that requestWindowFeature must come before setContentView, so
        // these two calls cannot trade places.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is cancelable, back or an outside tap can close it while the request
        // keeps running.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        // The view is looked up only after setContentView and show; the cast throws if the layout
        // has no AVLoadingIndicatorView with this id.
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        // The indicator is chosen by its class name given as a string, so a misspelt name is not
        // caught at compile time.
        avi.setIndicator("LineScalePulseOutIndicator")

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

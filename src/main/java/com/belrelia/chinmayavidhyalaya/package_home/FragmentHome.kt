/*
 * Shows a home screen whose tabs are the years returned by the server's years endpoint, opening on
 * the tab that matches the user's pass-out year. onCreateView binds the views, hooks the drawer
 * held by Activity_Main and reads the pass-out year from the session, then starts the request. The
 * response fills year_array, and setupViewPager turns that into one Home_Tab_Fragment per year in
 * Home_Fragment_Adapter. A progress dialog stays up from the request until the answer or an error
 * arrives, and onDestroyView cancels the requests tagged with this fragment.
 */
package com.belrelia.chinmayavidhyalaya.package_home

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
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
import com.belrelia.chinmayavidhyalaya.array_package.Year_Array
import com.belrelia.chinmayavidhyalaya.package_home.adapter_package.Home_Fragment_Adapter
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentHome : Fragment() {
    lateinit var drawerToggle : ActionBarDrawerToggle
    lateinit var side_menu_lay:LinearLayout
    lateinit var manu_iv:ImageView
    internal lateinit var toolbar: Toolbar
    internal lateinit var tabLayout: TabLayout
    lateinit var viewPager_tab: ViewPager
    lateinit var adapter_tab: Home_Fragment_Adapter
    lateinit var pDialog: Dialog
    /**
     * Cleared at the start of each response; when it ends up empty, the error text is shown in
     * place of the pager.
     */
    var year_array=ArrayList<Year_Array>()
    internal lateinit var error_tv: CustomFontTextView
    lateinit var sessionManager: SessionManager
    /**
     * Left empty when the session has no pass-out year, so no tab name matches it and the first
     * tab is chosen.
     */
    var passout_year=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView=inflater.inflate(R.layout.fragment_home,container,false)
        side_menu_lay=rootView.findViewById(R.id.side_menu_lay)
        manu_iv=rootView.findViewById(R.id.manu_iv)
        toolbar=rootView.findViewById(R.id.toolbar2)
        viewPager_tab=rootView.findViewById(R.id.viewPager_tab)
        error_tv=rootView.findViewById(R.id.error_tv)
        tabLayout=rootView.findViewById(R.id.result_tabs)
        // Opens or closes the drawer held statically by Activity_Main, from the start edge,
        // instead of a drawer in this layout.
        side_menu_lay.setOnClickListener {
            if (Activity_Main.drawer.isDrawerOpen(Gravity.START)) {
                Activity_Main.drawer.closeDrawer(Gravity.START)
            } else {
                Activity_Main.drawer.openDrawer(Gravity.START)
            }
        }
        // Swaps the menu icon for a back icon while the shared drawer in Activity_Main is open.
        // The listener is added on every onCreateView and removed in onDestroyView.
        drawerToggle = object :ActionBarDrawerToggle(activity,
                Activity_Main.drawer,R.string.open,R.string.close){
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
        // Makes the toggle match the drawer's current open or closed state from the start.
        drawerToggle.syncState()
        sessionManager= SessionManager(activity)
        val user = sessionManager.getUserDetails()
        // A missing pass_out entry and an empty one both leave passout_year empty.
        if (user["pass_out"]!=null && !user["pass_out"].equals("", false)){
            passout_year= user.get("pass_out")!!
        } else {
            passout_year=""
        }
        // The adapter uses childFragmentManager, so the year tabs are nested in this fragment. It
        // is built for each new view before the request can answer into it.
        if(activity != null ){
            adapter_tab = Home_Fragment_Adapter(childFragmentManager)
            year_list_link()
        }
        return rootView
    }
    /**
     * Holds the versioncode from the last successful answer. If the result is not success it keeps
     * its old value (0 at first), and that value is still saved to the session.
     */
    var versioncode_be=0
    private fun year_list_link() {
        // The endpoint is the shared domain with "years" appended.
        var url_years=Root_Domine.domine_name+"years"
        callProgress()
        Log.e("FragmentHome", " url_years ==>" + url_years)
        val jsonObjectRequest_years = object : JsonObjectRequest(Request.Method.GET,url_years,
                null, Response.Listener { // response
            response ->
            Log.e("FragmentHome", " response_years ==>" + response)
            year_array.clear()
            try {
                // A missing result, data, year or members_count key throws JSONException, which is
                // caught. year_array then keeps only the entries added before the failure.
                val jsonObject = JSONObject(response.toString())
                if (jsonObject.getString("result").equals("success")) {
                    versioncode_be=jsonObject.getInt("versioncode")
                    val json_data = jsonObject.getJSONArray("data")
                    for (i in 0 until json_data.length()) {
                        val json_data_pos = json_data.getJSONObject(i)
                        val year_list_name = json_data_pos.getString("year")
                        json_data_pos.getString("members_count")
                        // Each year's id is its position as text, so the ids run "0", "1", ... in
                        // server order, and the third field is always "0".
                        val year_list = Year_Array(i.toString(), year_list_name, "0")
                        year_array.add(year_list)
                    }
                }
                Log.e("FragmentHome", "year_array ==> " + year_array.size)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The response builds the tabs even when the user has already closed the cancelable
            // progress dialog with back.
            if (pDialog.isShowing) pDialog.dismiss()
            // Runs after every response, including ones that were not success or failed to parse.
            sessionManager.update_version_code(versioncode_be.toString())
            if (year_array.size > 0) {
                error_tv.visibility = View.GONE
                viewPager_tab.visibility = View.VISIBLE
                setupViewPager(viewPager_tab)
                tabLayout.setupWithViewPager(viewPager_tab)
                adapter_tab.notifyDataSetChanged()
                // The tabs sit in the TabLayout's first child. Every tab except the last gets a 50
                // px right margin; with three years, tabs 0 and 1 are padded.
                val tabStrip = tabLayout.getChildAt(0) as ViewGroup
                for (i in 0 until tabStrip.childCount - 1) {
                    val tabView = tabStrip.getChildAt(i)
                    val layoutParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.rightMargin = 50//set margin
                }
            } else {
                Log.e("FragmentHome", "year_array empty")
                error_tv.visibility = View.VISIBLE
                viewPager_tab.visibility = View.GONE
            }
        },Response.ErrorListener {//error
            // A toast appears only while the dialog is still showing, so an error that arrives
            // after the user has cancelled the dialog is silent. Errors outside these five kinds
            // show no toast either.
            error ->
            if (pDialog.isShowing){
                pDialog.dismiss()
                if(error is TimeoutError){
                    Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()}
                else if(error is ServerError){
                    Toast.makeText(activity, "Oops! Server Error", Toast.LENGTH_SHORT).show()}
                else if(error is AuthFailureError){
                    Toast.makeText(activity, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show() }
                else if(error is NetworkError){
                    Toast.makeText(activity, "Oops! Network Error", Toast.LENGTH_SHORT).show() }
                else if(error is ParseError){
                    Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show() }
            }
        }){
        }
        // The policy is set before the request is queued, so it always applies. The timeout is
        // 600000 ms, ten minutes per attempt.
        jsonObjectRequest_years.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The fragment itself is the tag, so cancelAll(this) in onDestroyView matches this
        // request.
        jsonObjectRequest_years.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjectRequest_years)
    }
    /**
     * Each call builds a new full-screen translucent dialog and overwrites pDialog. The response
     * handlers can therefore only dismiss the newest one, and back can close it because it is
     * cancelable.
     */
    protected fun callProgress() {
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<AVLoadingIndicatorView>(R.id.avi)
        // The indicator style is chosen by its class name as a string.
        avi.setIndicator("LineScalePulseOutIndicator")
    }
    private fun setupViewPager(viewPager: ViewPager) {
        if (activity != null) {
            Log.e("FragmentHome", " passout_year ==> " + passout_year)

            // For example, with years ["2019","2016","2015"] and passout_year "2016", tab_pos ends
            // at 1. With no match it stays 0, and if a name repeats, the last match wins.
            var tab_pos=0
            if (year_array.size > 0) {
                for (i in year_array.indices) {
                    val fragment_home_tab = Home_Tab_Fragment()
                    val year_name_tx = year_array[i].name
                    // Each year's name becomes the tab title, and its index-based id is passed
                    // along with it.
                    adapter_tab.addFragment(fragment_home_tab, year_name_tx, year_array[i].id)
                    if(year_array[i].name.equals(passout_year)){
                       tab_pos=i
                    }
                }
            } else {
                Toast.makeText(activity, "No year list yet", Toast.LENGTH_SHORT).show()
            }
            Log.e("FragmentHome", " tab_pos ==> " + tab_pos)
            // The adapter is set before setCurrentItem so that the chosen index exists in the
            // pager.
            viewPager.adapter = adapter_tab
            viewPager.setCurrentItem(tab_pos)
            viewPager.adapter!!.notifyDataSetChanged();
        }
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        Activity_Main.drawer.removeDrawerListener(drawerToggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        // pDialog is only assigned in callProgress, which runs only when the fragment had an
        // activity, so it may still be uninitialized here.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

/*
 * Loads the user's gallery albums from the server and shows them as a two-column grid, or shows an
 * error text when none come back. onCreateView binds the views, hooks an icon-swapping listener
 * onto the activity's shared drawer, and reads the token and user id from the session. Every
 * onResume sends a GET request with those values behind a cancelable progress dialog. The response
 * rebuilds the album list, with formatted dates and nested image entries, and binds a fresh
 * adapter whose clicks open Activity_Gallery_Images. onDestroyView detaches the drawer listener,
 * cancels this fragment's tagged requests and closes the dialog.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.belrelia.chinmayavidhyalaya.package_gallery.adapter_gallery_list.Adapter_Gallery_List
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Gallery_List_Array
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Images_List_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.wang.avi.AVLoadingIndicatorView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentGallery : Fragment(){

    /**
     * Created in onCreateView and removed from the drawer in onDestroyView, so the drawer never
     * keeps a listener that points at views that are gone.
     */
    lateinit var toggle : ActionBarDrawerToggle

    lateinit var side_menu_lay:LinearLayout ;
    lateinit var manu_iv:ImageView ;

    lateinit var gallery_ListView :RecyclerView ;
    lateinit var adapter_Gallery_List: Adapter_Gallery_List ;
    /**
     * Filled by the response listener and read by the item click listener, so a click sends
     * whatever the latest response produced.
     */
    var gallery_List_Array : ArrayList<Gallery_List_Array>  = ArrayList() ;

    /**
     * Set by callProgress before each request; the response and error listeners read it, so it
     * must exist before a callback runs.
     */
    lateinit var pDialog: Dialog ;
    lateinit var sessionManager: SessionManager;
    /**
     * Empty until onCreateView copies them from the session; both go into the request URL built in
     * gallery_list_link.
     */
    var token_st:String = ""
    var user_id_st:String = ""

    lateinit var error_tv : CustomFontTextView ;

    /**
     * Must run before onResume's request, since the callbacks write to error_tv, gallery_ListView
     * and manu_iv, which are only bound here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_gallery, container, false)

        side_menu_lay = view.findViewById<LinearLayout>(R.id.side_menu_lay) ;
        manu_iv = view.findViewById<ImageView>(R.id.manu_iv) ;

        gallery_ListView = view.findViewById(R.id.gallery_ListView)

        error_tv = view.findViewById<CustomFontTextView>(R.id.error_tv) ;

        // Toggle the navigation drawer from the menu area
        side_menu_lay.setOnClickListener {
            if (Activity_Main.drawer.isDrawerOpen(Gravity.START))
                Activity_Main.drawer.closeDrawer(Gravity.START)
            else
                Activity_Main.drawer.openDrawer(Gravity.START)
        }

        // Swaps the menu icon for a back icon while the drawer is open; the listener is added to
        // the shared drawer on each onCreateView and removed in onDestroyView.
        toggle = object : ActionBarDrawerToggle(getActivity(), Activity_Main.drawer, R.string.open, R.string.close) {
            private val scaleFactor = 6f
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView);
                manu_iv.setImageResource(R.mipmap.menu_icon);
            }
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                manu_iv.setImageResource(R.mipmap.back_icon);
            }
        };
        // syncState then brings the toggle in line with whether the drawer is open right now.
        Activity_Main.drawer.addDrawerListener(toggle);
        toggle.syncState();

        sessionManager = SessionManager(activity)
        var user = sessionManager.getUserDetails()
        // The !! operator throws a NullPointerException when the session map has no "token" or
        // "user_id" entry, so the view can only be created once both are stored.
        token_st = user.get("token")!!
        user_id_st = user.get("user_id")!!

        return view ;
    }

    override fun onResume() {
        super.onResume()

        // The list is fetched again on each resume, including a return from
        // Activity_Gallery_Images.
        if (activity != null) {
            gallery_list_link() ;
        }
    }

    private fun gallery_list_link() {
        // The token and user id are added to the query string without encoding.
        val url_gallery = Root_Domine.domine_name+"gallery_list/?token="+token_st+"&user_id="+user_id_st
        callProgress() ;
        Log.e("FragmentGallery"," url_gallery ==>"+Root_Domine.domine_name+"gallery_list/?user_id="+user_id_st) ;
        var jsonObjectRequest =object :  JsonObjectRequest(Request.Method.GET, url_gallery, null,
                Response.Listener<JSONObject> { response ->
                    Log.e("FragmentGallery"," response_gallery ==>"+response) ;
                    
                    // Cleared first, so a repeated resume replaces the albums instead of adding
                    // them twice.
                    gallery_List_Array.clear() ;
                    // One try covers the whole loop, so a missing key or a bad entry stops parsing
                    // there; albums already added stay in the list and are still shown.
                    try {
                        val json_jsonObject = JSONObject(response.toString())
                        val json_Array_data = json_jsonObject.getJSONArray("data") ;
                        val array_size = json_Array_data.length();
                        for(i in 0 until array_size) {
                            var gallery_obj = json_Array_data.getJSONObject(i)
                            val gallery_id = gallery_obj.getString("gallery_id")
                            val title = gallery_obj.getString("title")
                            val created = gallery_obj.getString("created")
                            val promotionz_image = gallery_obj.getString("promotionz_image")

                            // The SSS and XXX parts need milliseconds and an offset such as
                            // +05:30; the result is formatted in the device's default time zone.
                            val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX",Locale.ENGLISH) //2019-08-11T13:49:16+05:30
                            val output = SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH )
                            var outputText_date = ""
                            if( created != null && created != "" ) {
                                try {
                                    // For example "2019-08-11T13:49:16.000+05:30" on a device set
                                    // to +05:30 gives "11-Aug-2019"; if parsing fails, the date
                                    // stays "" and the album is still added.
                                    outputText_date = output.format(input.parse(created))
                                } catch (e: ParseException) {
                                    e.printStackTrace();
                                }
                            }

                            // Each album carries its own image array, which becomes its own list
                            // of Images_List_Array entries built in the inner loop.
                            val images_jsonarray = gallery_obj.getJSONArray("images")
                            var images_List_Array  : ArrayList<Images_List_Array>  = ArrayList() ;
                            val image_size_size = images_jsonarray.length();
                            for(i in 0 until image_size_size){
                                val photo_json_obj = images_jsonarray.getJSONObject(i) ;
                                val image_id  = photo_json_obj.getString("image_id") ;
                                val image = photo_json_obj.getString("image") ;
                                val like_status = photo_json_obj.getString("like_status") ;
                                val like_count = photo_json_obj.getString("like_count") ;
                                var images_List_Array_p = Images_List_Array(image_id,image,like_status,like_count,"0") ;
                                images_List_Array.add(images_List_Array_p) ;
                            }
                            Log.e("FragmentGallery","images_List_Array ==>"+images_List_Array.size);

                            val gallery_item= Gallery_List_Array(gallery_id,title,promotionz_image,"",outputText_date,"0",images_List_Array) ;
                            gallery_List_Array.add(gallery_item);
                        }
                        Log.e("FragmentGallery","gallery_List_Array ==>"+gallery_List_Array.size);

                    } catch(e: JSONException) {
                        e.printStackTrace();
                    }

                    // The list is shown even when the user has already cancelled the progress
                    // dialog (it is cancelable).
                    if (pDialog.isShowing) pDialog.dismiss()

                    // An empty "data" array, or a parse failure before the first album, ends up in
                    // the else branch and shows error_tv.
                    if(gallery_List_Array.size >0) {
                        error_tv.setVisibility(View.GONE) ;
                        gallery_ListView.setVisibility(View.VISIBLE) ;

                        // A new adapter and layout manager are made on every response, so the grid
                        // always reflects the list as it was just rebuilt.
                        adapter_Gallery_List = Adapter_Gallery_List(activity, gallery_List_Array);
                        val mLayoutmanager = GridLayoutManager(activity, 2) ;
                        gallery_ListView.setLayoutManager(mLayoutmanager);
                        gallery_ListView.setAdapter(adapter_Gallery_List);
                        adapter_Gallery_List.notifyDataSetChanged();

                        // The click handler ignores position and status and sends the whole list
                        // plus viewPosition to the next screen.
                        adapter_Gallery_List.SetOnItemClickListener(object: Adapter_Gallery_List.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int ,status : String,viewPosition : Int) {
                                val intent = Intent(activity, Activity_Gallery_Images::class.java)
                                // An ArrayList goes through the Serializable overload of putExtra,
                                // so every item in it has to be serializable as well.
                                intent.putExtra("gallery_List_Array",gallery_List_Array);
                                intent.putExtra("viewPosition",viewPosition);
                                startActivity(intent);

                            }
                        })
                    }else{
                        // The progress dialog has already been dismissed above, so only the
                        // empty-state text is left on screen.
                        Log.e("FragmentGallery","Gallery list is empty") ;
                        error_tv.setVisibility(View.VISIBLE) ;
                        gallery_ListView.setVisibility(View.GONE) ;
                    }
                }, Response.ErrorListener { error ->
            if (pDialog.isShowing) {
                pDialog.dismiss()
                // Toasts appear only while the dialog is still showing, so an error after the user
                // cancels the dialog is silent. Other VolleyError types get no toast, and the list
                // and error text stay as they were.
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
        }){

        };
        // The policy is set before the request is queued, so Volley always applies it; each
        // attempt waits up to 600000 ms (ten minutes) and retries once, backoff 1.0 keeping the
        // same timeout.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        jsonObjectRequest.tag = this
        // The request was tagged with this fragment just above, which lets onDestroyView cancel it
        // through cancelAll(this).
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * gallery_list_link calls this before every request.
     */
    protected fun callProgress() {
        // A new dialog replaces pDialog on each call, so callbacks from an older request check the
        // newest dialog; one still showing from an earlier resume is closed first.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is cancelable, a back press closes it early, and that also turns off
        // the error toasts for that request.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        // The indicator type is chosen by its class name as a string, so the layout must contain
        // an AVLoadingIndicatorView with the id avi.
        val avi = pDialog.findViewById(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same toggle instance that was added in onCreateView, because
        // removeDrawerListener only removes that exact listener.
        Activity_Main.drawer.removeDrawerListener(toggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

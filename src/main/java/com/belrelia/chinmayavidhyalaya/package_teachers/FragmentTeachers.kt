/*
 * Loads the signed-in user's teacher list from the server and shows it in a vertical RecyclerView,
 * with a search box that filters it and a side-menu button that opens or closes the drawer held by
 * Activity_Main. onCreateView wires the views, listeners and drawer toggle, reads the token and
 * user id from SessionManager, and then starts the request in teachers_list_link. The Volley
 * response fills two lists with the same teacher objects, binds the adapter, and saves the
 * server's version code. onDestroyView undoes what onCreateView set up on shared objects: the
 * drawer listener, queued requests tagged with this fragment, and the progress dialog.
 */
package com.belrelia.chinmayavidhyalaya.package_teachers

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.android.volley.toolbox.JsonObjectRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_teachers.adapter_package.Adapter_Teachers_List
import com.belrelia.chinmayavidhyalaya.package_teachers.array_package.Teachers_List_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class FragmentTeachers : Fragment() {

    lateinit var myDrawerToggle : ActionBarDrawerToggle

    /**
     * lateinit views are assigned in onCreateView; code reaching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var teacher_ListView: RecyclerView
    lateinit var side_menu_lay: LinearLayout
    lateinit var manu_iv: ImageView
    lateinit var pDialog: Dialog
    lateinit var sessionManager: SessionManager
    /**
     * Rebuilt on each successful response; this list is given to the adapter and passed whole to
     * the details screen.
     */
    var teacher_List_Array: ArrayList<Teachers_List_Array> = ArrayList<Teachers_List_Array>()
    /**
     * Holds the same item objects as teacher_List_Array, filled in the same loop; in this file it
     * is only read for its size, as the sign that loading finished and the adapter exists.
     */
    var teacher_reference_Array: ArrayList<Teachers_List_Array> = ArrayList<Teachers_List_Array>()

    /**
     * Both are filled from the session in onCreateView before the request URL is built from them.
     */
    var token_st = ""
    var user_id = ""
    /**
     * Set from the response's versioncode and written back to the session as a string.
     */
    var versioncode_be = 0
    var versioncode_app = 0

    lateinit var adapter_Teachers_List: Adapter_Teachers_List
    lateinit var error_tv: CustomFontTextView
    lateinit var edt_search: EditText

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_teacher, container, false)

        side_menu_lay = view.findViewById<LinearLayout>(R.id.side_menu_lay)
        manu_iv = view.findViewById<ImageView>(R.id.manu_iv)
        teacher_ListView = view.findViewById<RecyclerView>(R.id.teacher_ListView)
        error_tv = view.findViewById<CustomFontTextView>(R.id.error_tv)
        edt_search = view.findViewById<EditText>(R.id.edt_search)


//side_menu layout click event
        side_menu_lay.setOnClickListener {
            // The drawer is a static shared with Activity_Main, so this button toggles it from
            // whichever screen it is on.
            if (Activity_Main.drawer.isDrawerOpen(GravityCompat.START)) {
                Activity_Main.drawer.closeDrawer(
                    GravityCompat.START
                )
            } else {
                Activity_Main.drawer.openDrawer(
                    GravityCompat.START
                )
            }
        }


        // This toggle swaps the menu icon for a back icon while the shared drawer is open. A new
        // listener is added on each onCreateView and removed in onDestroyView.
        myDrawerToggle = object : ActionBarDrawerToggle(
            activity, Activity_Main.drawer, R.string.open, R.string.close) {
            private val scaleFactor = 6f

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                manu_iv.setImageResource(R.mipmap.menu_icon)

            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                manu_iv.setImageResource(R.mipmap.back_icon)

            }
        }
        Activity_Main.drawer.addDrawerListener(myDrawerToggle)
        myDrawerToggle.syncState()

        // Returning false lets the EditText handle the touch as usual; the listener only restores
        // the cursor and touch focus that the Done action turned off. On Android O and later it
        // also excludes the view from autofill.
        edt_search.setOnTouchListener { v, event ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                edt_search.setCursorVisible(true)
                edt_search.setFocusableInTouchMode(true)
            } else {
                edt_search.setCursorVisible(true)
                edt_search.setFocusableInTouchMode(true)
            }
            false
        }

        // Both paths return false, so the action is not reported as consumed; on Done the field is
        // made unfocusable and the keyboard hidden until the next touch re-enables it.
        edt_search.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                edt_search.setFocusable(false)
                edt_search.setCursorVisible(false)
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0)

                false
            }

            false
        }

        edt_search.addTextChangedListener(object : TextWatcher {
            // Filters on every keystroke with the trimmed text, so "  ann " and "ann" give the
            // same result; the size check skips filtering before a successful load, when the
            // adapter is not yet created.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val search_text = edt_search.text.toString().trim()
                if (teacher_reference_Array.size > 0) {
                    adapter_Teachers_List.filter(search_text)
                    adapter_Teachers_List.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The !! calls throw a NullPointerException if the session lacks either key, before any
        // request is made.
        sessionManager = SessionManager(activity)
        var user = sessionManager.getUserDetails()
        token_st = user.get("token")!!
        user_id = user.get("user_id")!!

        // The request only starts while attached; if it is skipped, pDialog is never created,
        // which is why onDestroyView checks isInitialized.
        if (activity != null) {
            teachers_list_link()
        }
        return view
    }

    private fun teachers_list_link() {
        val Tag = "FragmentTeachers"
        var url = Root_Domine.domine_name + "list_all_teachers/?token=" + token_st + "&user_id=" + user_id
        // The dialog is created here before the request is queued, so pDialog is initialized by
        // the time either listener reads it.
        callProgress()
        Log.e(Tag, " url ==> " + Root_Domine.domine_name + "list_all_teachers/")
        val jsonObjectRequest = @RequiresApi(Build.VERSION_CODES.O)
        object : JsonObjectRequest(Method.GET, url, null,
            Response.Listener { response ->
                Log.e(Tag, " response ==> $response")
                // Both lists are cleared first so a repeated load replaces the entries instead of
                // appending to them.
                teacher_List_Array.clear()
                teacher_reference_Array.clear()
                try {
                    val jobj = JSONObject(response.toString())
                    val success_status = jobj.getString("result")
                    // Any result other than "success" leaves both lists empty, which falls through
                    // to the empty-state view below.
                    if (success_status == "success") {
                        versioncode_be = jobj.getInt("versioncode")
                        val arrayObj = jobj.getJSONArray("data")
                        sessionManager.update_version_code("" + versioncode_be)
                        // getString throws JSONException when a field is missing; the catch then
                        // keeps the teachers added before that entry, so a bad third entry leaves
                        // two.
                        for (i in 0 until arrayObj.length()) {
                            val obj = arrayObj.getJSONObject(i)
                            val user_id = obj.getString("_id")
                            val username = obj.getString("name")
                            val profile_photo = obj.getString("image")

                            val user_mobile = obj.getString("mobile_no")

                            val user_email = obj.getString("email_id")

                            val user_department = obj.getString("teacher_department")
                            val working_status = obj.getString("workingstatus")
                            val address = obj.getString("address")
                            val twitter = obj.getString("twitter")
                            val facebook = obj.getString("facebook")
                            val dob = obj.getString("dob")
                            val hidestatus = obj.getString("hidestatus")
                            val country_code = obj.getString("country_code")

                            // The phone number is the plain concatenation of code and number, e.g.
                            // "+44" and "1234567" give "+441234567"; the last argument is always
                            // "0".
                            val teacher_item = Teachers_List_Array(
                                user_id,
                                username,
                                profile_photo,
                                country_code + user_mobile,
                                user_email,
                                user_department,
                                working_status,
                                address,
                                twitter,
                                facebook,
                                dob,
                                hidestatus,
                                "0"
                            )
                            teacher_List_Array.add(teacher_item)
                            teacher_reference_Array.add(teacher_item)
                        }
                    }
                    Log.e(Tag, "teacher_List_Array ==> ${teacher_List_Array.size}")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The list is bound even when the user has already cancelled the dialog
                // (setCancelable(true)), so the adapter and empty-state views are always set up.
                if (pDialog.isShowing) pDialog.dismiss()
                // A fresh adapter and layout manager are attached on each successful load rather
                // than updating an existing adapter.
                if (teacher_List_Array.size > 0) {

                    teacher_ListView.visibility = View.VISIBLE
                    error_tv.visibility = View.GONE

                    adapter_Teachers_List =
                        Adapter_Teachers_List(
                            activity,
                            teacher_List_Array
                        )
                    teacher_ListView.layoutManager =
                        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    teacher_ListView.adapter = (adapter_Teachers_List)
                    adapter_Teachers_List.notifyDataSetChanged()

                    adapter_Teachers_List.SetOnItemClickListener(object :
                        Adapter_Teachers_List.OnItemClickListener {

                        override fun onItemClick(view: View, position: Int, cat_id: String, viewPosition : Int) {

                            // The full list goes with viewPosition, so the details screen reads
                            // the chosen teacher by index in that list.
                            var intent = Intent(activity, Activity_Teachers_Details::class.java)
                            intent.putExtra("teacher_List_Array", teacher_List_Array);
                            intent.putExtra("viewPosition",viewPosition)
                            startActivity(intent)
                        }

                    })
                } else {
                    Log.e(Tag, "Teachers list is empty")
                    teacher_ListView.visibility = View.GONE
                    error_tv.visibility = View.VISIBLE
                }

            }, Response.ErrorListener { error ->
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                    if (error is TimeoutError) {
                        Toast.makeText(activity, "Oops! Time out Error", Toast.LENGTH_SHORT).show()

                    } else if (error is ServerError) {
                        Toast.makeText(activity, "Oops! Server Error", Toast.LENGTH_SHORT).show()

                    } else if (error is AuthFailureError) {
                        Toast.makeText(
                            activity,
                            "Oops! Authentication Failure Error",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else if (error is NetworkError) {
                        Toast.makeText(activity, "Oops! Network Error", Toast.LENGTH_SHORT).show()

                    } else if (error is ParseError) {
                        Toast.makeText(activity, "Oops! Parse Error", Toast.LENGTH_SHORT).show()

                    }
                }


            }) {


        }
        // The retry policy is set before the request is queued, so the dispatcher always sees it.
        // The timeout is 600000 ms, which is ten minutes for each attempt.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The tag is the same object onDestroyView passes to cancelAll, which is what ties this
        // request to the view's lifetime.
        jsonObjectRequest.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    // region SHOW PROGRESS DIALOG
    protected fun callProgress() {
        // Each call builds a new dialog and replaces the previous reference.
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable lets the back key dismiss it; the listeners then see isShowing as false,
        // which skips dismissing it again and suppresses the error toasts.
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<AVLoadingIndicatorView>(R.id.avi)
        // The indicator is chosen by its class name string, which must match a type the
        // loading-view library provides.
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    // The toggle was added to the shared drawer in onCreateView, and this view's requests answer
    // into it; they and the progress dialog go with the view, so no answer arrives once the
    // fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        Activity_Main.drawer.removeDrawerListener(myDrawerToggle)
        AppController.getInstance().requestQueue.cancelAll(this)
        // isInitialized guards the case where no request was made, so pDialog was never assigned.
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

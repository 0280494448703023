/*
 * Shows one tab's list of students fetched from the server for the title passed in the fragment's
 * arguments, with a search box that filters that list in place. onCreate reads the tab position
 * and title. onCreateView then binds the views, wires the search field's touch, Done-key and text
 * listeners, reads the token and user id from the session, and queues one GET request. The
 * response handler fills two parallel lists from the JSON, builds the adapter and shows either the
 * list or the empty-state text; tapping a row opens the details screen. Requests are tagged with
 * the fragment so onDestroyView can cancel them and close any progress dialog.
 */
package com.belrelia.chinmayavidhyalaya.package_home

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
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
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_home.adapter_package.Adapter_Home_Student_List
import com.belrelia.chinmayavidhyalaya.package_home.array_package.Home_Student_List_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONException
import org.json.JSONObject
import typeface.CustomFontTextView

class Home_Tab_Fragment :Fragment(){

    var position:Int =0
    lateinit var error_tv: CustomFontTextView
    lateinit var pDialog: Dialog
    lateinit var student_ListView: RecyclerView
    lateinit var adapter_Student_List: Adapter_Home_Student_List
    var student_List_Array:ArrayList<Home_Student_List_Array> = ArrayList();
    lateinit var edt_search: EditText
    /**
     * On every response both lists are cleared and then receive the same items in the same order.
     * In this class student_List_Array goes to the adapter and the details screen, while
     * student_reference_Array only serves as the non-empty check before filtering.
     */
    var student_reference_Array:ArrayList<Home_Student_List_Array> = ArrayList()
    /**
     * Taken from the "tab_title" argument and sent as the year path segment of the list URL.
     */
    var tab_title_st:String = ""
    lateinit var sessionManager: SessionManager
    var token_st:String = ""
    var user_id:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are read with !!, so creating this fragment without arguments throws here;
        // a missing "pos" key reads as 0.
        assert(arguments != null)
        position = arguments!!.getInt("pos")
        tab_title_st = arguments!!.getString("tab_title")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.home_tab_fragament, container, false)

        error_tv = rootView.findViewById(R.id.error_tv)
        student_ListView = rootView.findViewById(R.id.student_ListView)
        edt_search = rootView.findViewById(R.id.edt_search)

        edt_search.setOnTouchListener(object : View.OnTouchListener{

            // Returns false so the EditText still handles the touch itself. The listener makes the
            // field focusable again and shows its cursor, undoing what the Done key set.
            override fun onTouch(view: View, event: MotionEvent): Boolean {

                // Keep the search field out of autofill and show the cursor once touched
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                    edt_search.setCursorVisible(true)
                    edt_search.setFocusableInTouchMode(true)

                }else{
                    edt_search.setCursorVisible(true)
                    edt_search.setFocusableInTouchMode(true)
                }
                return false
            }
        })

        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Pressing Done drops focus and hides both the cursor and the soft keyboard.
                // Returning false in both branches leaves the editor's default action handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    edt_search.setFocusable(false)
                    edt_search.setCursorVisible(false)

                    val inputManager = activity!!
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    inputManager.hideSoftInputFromWindow(edt_search.getWindowToken(), 0)

                    return false
                }
                return false
            }
        })

        edt_search.addTextChangedListener(object :TextWatcher{

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val text = edt_search.getText().toString()
                val search_text = text.trim()
                // Filtering waits until a response has filled the lists. The adapter is created
                // only when that same response produced items, so a non-empty reference list also
                // means adapter_Student_List is initialized. For example, typing "  ann " filters
                // by "ann".
                if (student_reference_Array.size > 0) {

                    adapter_Student_List.filter(search_text)
                    adapter_Student_List.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        sessionManager = SessionManager(activity)
        // A missing "token" or "user_id" entry throws on the !! below.
        var userDetails = sessionManager.userDetails
        token_st = userDetails.get("token")!!
        user_id = userDetails.get("user_id")!!

        // The request is sent only while attached, because its handlers use activity for toasts,
        // the adapter and the layout manager.
        if(activity != null){
            student_list_link(tab_title_st)
        }

        return rootView
    }

    private fun student_list_link(year: String) {

        // With a tab title of "2015" the URL ends in "list_all_students/2015/?token=" followed by
        // the token, then "&user_id=" and the id.
        var url = (Root_Domine.domine_name + "list_all_students/" + year + "/?token=" + token_st
                + "&user_id=" + user_id)
        // The logged URL leaves out the token and user id query parameters.
        Log.e("Home_Tab_Fragment"," url ==>" + Root_Domine.domine_name + "list_all_students/" + year)

        val jsonObjReq : JsonObjectRequest = @RequiresApi(Build.VERSION_CODES.O) object : JsonObjectRequest(Request.Method.GET,
                url, null, Response.Listener { response ->
            Log.e("Home_Tab_Fragment"," response ==>" +response)
            // Both lists are cleared before parsing, so a failed or non-success response keeps
            // nothing from an earlier load and falls through to the empty-state branch below.
            student_List_Array.clear()
            student_reference_Array.clear()

            try {

                val jsonObject = JSONObject(response.toString())
                val result = jsonObject.getString("result")
                if (result == "success") {

                    val jsonarray = jsonObject.getJSONArray("data")

                    // getString throws JSONException on any missing key, which ends the loop.
                    // Students added before that item stay in the lists and are still shown.
                    for (i in 0 until jsonarray.length()){
                        val json_data = jsonarray.getJSONObject(i)
                        val Id = json_data.getString("_id")
                        val Name = json_data.getString("name")
                        var Image = json_data.getString("image")
                        var Phone = json_data.getString("mobile_no")
                        var Email = json_data.getString("email_id")
                        val Batch = json_data.getString("pass_out")
                        val department_id = json_data.getString("department_id")
                        val department_name = json_data.getString("department_name")
                        val member_type = json_data.getString("member_type")
                        val Address = json_data.getString("address")

                        val twitter = json_data.getString("twitter")
                        val facebook = json_data.getString("facebook")
                        val Date_Birth = json_data.getString("dob")
                        val company_name = json_data.getString("company_name")
                        val privacy = json_data.getString("hidestatus")
                        val Country_Code = json_data.getString("country_code")

                        // The stored phone joins code and number with no separator: "91" and
                        // "12345" give "9112345".
                        Phone = Country_Code + Phone

                        val home_student_list_array = Home_Student_List_Array(Id, Name, Image, Phone, Email,
                                Batch, department_id, department_name, member_type,
                                Address, "", company_name, Date_Birth,
                                facebook, twitter, privacy,"0")

                        student_List_Array.add(home_student_list_array)
                        student_reference_Array.add(home_student_list_array)

                    }
                }else{
                    // A result other than "success" is shown as-is in a toast, and the cleared
                    // lists lead to the empty-state text.
                    Toast.makeText(activity, "" +result,Toast.LENGTH_SHORT).show()
                }

                Log.e("Home_Tab_Fragment","student_List_Array ==> " +student_List_Array.size)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Every successful response creates a new adapter and layout manager, and the click
            // listener is attached to that new adapter.
            if (student_List_Array.size > 0) {

                student_ListView.visibility = View.VISIBLE
                error_tv.visibility = View.GONE
                adapter_Student_List = Adapter_Home_Student_List(activity, student_List_Array)
                student_ListView.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL, false);
                student_ListView.adapter = adapter_Student_List
                adapter_Student_List.notifyDataSetChanged()
                adapter_Student_List.SetOnItemClickListener(object : Adapter_Home_Student_List.OnItemClickListener{
                    override fun onItemClick(view: View, position: Int, status: String, viewPosition: Int) {
                        val intent = Intent(activity, Activity_Home_Student_Details::class.java);
                        // The details screen receives student_List_Array and the viewPosition
                        // reported by the adapter, not the position parameter.
                        intent.putExtra("student_List_Array", student_List_Array)
                        intent.putExtra("viewPosition", viewPosition);
                        startActivity(intent)
                    }
                })

            } else {
                Log.e("Home_Tab_Fragment","Student list is empty")
                student_ListView.visibility = View.GONE
                error_tv.visibility = View.VISIBLE
            }

        }, Response.ErrorListener { error: VolleyError ->

            if (error is TimeoutError) {
                // Only these five Volley error types show a message; any other VolleyError is
                // dropped silently.
                Toast.makeText(activity, "Oops! Time out Error",
                        Toast.LENGTH_SHORT).show()
            } else if (error is ServerError) {
                Toast.makeText(activity, "Oops! Server Error",
                        Toast.LENGTH_SHORT).show()
            } else if (error is AuthFailureError) {
                Toast.makeText(activity, "Oops! Authentication Failure Error",
                        Toast.LENGTH_SHORT).show()
            } else if (error is NetworkError) {
                Toast.makeText(activity, "Oops! Network Error",
                        Toast.LENGTH_SHORT).show()
            } else if (error is ParseError) {
                Toast.makeText(activity, "Oops! Parse Error",
                        Toast.LENGTH_SHORT).show()
            }
        }) {
        }
        // The timeout is 600000 ms, which is ten minutes, with one retry and a backoff multiplier
        // of 1.0. The policy is set on the request object before it is queued.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The fragment itself is the tag that onDestroyView passes to cancelAll.
        jsonObjReq.tag = this
        AppController.getInstance().addToRequestQueue(jsonObjReq)
    }

    /**
     * Builds a cancelable, title-less translucent dialog holding the loading animation. pDialog is
     * set only once this runs, which is why onDestroyView checks isInitialized before touching it.
     */
    protected fun callProgress() {
        pDialog = Dialog(activity, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    // This view's requests answer into it; they and the progress dialog go with the view, so no
    // answer arrives once the fragment has no activity.
    override fun onDestroyView() {
        super.onDestroyView()
        AppController.getInstance().requestQueue.cancelAll(this)
        if (::pDialog.isInitialized && pDialog.isShowing) pDialog.dismiss()
    }
}

/*
 * Shows one event picked from a list passed in the launching Intent, and lets the signed-in user
 * mark or withdraw attendance at it. onCreate binds the views, reads the token and user id from
 * SessionManager, takes the list and index from the extras, fills the title, venue, description,
 * date, image and interested-user gallery from that entry, and wires the submit button. The button
 * opens a confirmation dialog whose Yes button calls interest_on_event_link with "1" or "0". That
 * method calls callProgress, which creates pDialog, before it queues a Volley GET, and both
 * listeners later dismiss pDialog, so that order must hold. On a "success" reply the card colour
 * flips and the screen closes.
 */
package com.belrelia.chinmayavidhyalaya.package_events

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Gallery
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
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_events.adapter_package.Adapter_Interested_User
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Event_Array
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Interest_User_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.CustomDialogClass
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONException
import org.json.JSONObject
import typeface.CustomFontTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The view fields are bound once in onCreate, while event_array, viewPosition, token_st,
 * user_id_st and pDialog are shared between onCreate, the click listeners and the network
 * callbacks.
 */
class Activity_Event_Details : AppCompatActivity() {

    lateinit var main_image: ImageView
    lateinit var date_tv: CustomFontTextView
    lateinit var month_tv: CustomFontTextView
    lateinit var title_tv: CustomFontTextView
    lateinit var descrip_tv: CustomFontTextView
    lateinit var interest_tv: CustomFontTextView
    lateinit var location_tv: CustomFontTextView
    lateinit var submit_tv: CustomFontTextView
    lateinit var gallery: Gallery
    lateinit var gallery_lay: LinearLayout
    lateinit var webView: WebView

    lateinit var back_lay: LinearLayout
    lateinit var card_lay: CardView

    lateinit var sessionManager: SessionManager
    /**
     * Both are filled from the session in onCreate and appended to the request URL in
     * interest_on_event_link.
     */
    var token_st: String = ""
    var user_id_st: String = ""

    /**
     * Replaced in onCreate by the selected event's own list, which is then handed to the gallery
     * adapter.
     */
    var interest_User_Array = ArrayList<Interest_User_Array>()
    lateinit var adapter_interested_user: Adapter_Interested_User

    /**
     * Only assigned in callProgress. Reading it before callProgress has run would throw
     * UninitializedPropertyAccessException, which is why interest_on_event_link creates it before
     * queuing the request.
     */
    lateinit var pDialog: Dialog
    var event_array = ArrayList<Event_Array>()

    /**
     * Index into event_array for the event on screen. It stays -1 only until onCreate sets it, and
     * becomes 0 when there are no extras; getInt also gives 0 when the key is absent.
     */
    var viewPosition: Int = -1

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        main_image = findViewById<View>(R.id.main_image) as ImageView
        date_tv = findViewById<View>(R.id.date_tv) as CustomFontTextView
        month_tv = findViewById<View>(R.id.month_tv) as CustomFontTextView
        title_tv = findViewById<View>(R.id.title_tv) as CustomFontTextView
        descrip_tv = findViewById<View>(R.id.descrip_tv) as CustomFontTextView
        interest_tv = findViewById<View>(R.id.interest_tv) as CustomFontTextView
        gallery_lay = findViewById<View>(R.id.gallery_lay) as LinearLayout
        location_tv = findViewById<View>(R.id.location_tv) as CustomFontTextView
        submit_tv = findViewById<View>(R.id.submit_tv) as CustomFontTextView
        gallery = findViewById<View>(R.id.gallery) as Gallery

        webView = findViewById<WebView>(R.id.webView)

        back_lay = findViewById<View>(R.id.back_lay) as LinearLayout
        card_lay = findViewById<View>(R.id.card_lay) as CardView

        //get token and user id
        sessionManager = SessionManager(this)
        val userDetails = sessionManager.userDetails
        // The !! makes a session map without "token" or "user_id" throw NullPointerException, so
        // this screen expects a signed-in session.
        token_st = userDetails["token"]!!
        user_id_st = userDetails["user_id"]!!


        // When extras exist they must carry "event_array": a null from getSerializable fails the
        // non-null cast on the line below.
        val intentExtras = getIntent().extras
        event_array.clear()
        if (intentExtras != null) {
            viewPosition = intentExtras.getInt("viewPosition")
            event_array = intentExtras.getSerializable("event_array") as ArrayList<Event_Array>

        } else {
            viewPosition = 0
            event_array.clear()

        }

        back_lay.setOnClickListener { onBackPressed() }

        Log.e("Activity_Event_Details", " event_array.size ==> " + event_array.size);

        // Views are filled only for a non-empty list. An empty list hides the card, web view and
        // gallery at the else branch further down.
        if (event_array.size > 0) {
            interest_User_Array.clear()
            // An event with a null or empty id hides the attendance card and the web view and
            // shows descrip_tv instead. The gallery step below still runs for such an event.
            if (event_array[viewPosition].getId() == null || event_array[viewPosition].getId().equals("")) {
                card_lay.setVisibility(View.GONE)

                webView.setVisibility(View.GONE)
                descrip_tv.setVisibility(View.VISIBLE)

            } else {
                card_lay.setVisibility(View.VISIBLE)

                title_tv.setText(event_array[viewPosition].getTitle())

                // A status of "1" means the user is already marked as attending, so the card is
                // grey. Any other value gives the app colour, and the submit prompt further down
                // follows the same split.
                if (event_array[viewPosition].getInterested_status().equals("1")) {
                    card_lay.setCardBackgroundColor(getResources().getColor(R.color.gray_bg));
                } else {
                    card_lay.setCardBackgroundColor(getResources().getColor(R.color.app_color));
                }


                if (event_array[viewPosition].getVenue() == null || event_array[viewPosition].getVenue() == "") {
                    location_tv.setText("")

                } else {

                    // The venue is wrapped in a minimal HTML page and rendered with Html.fromHtml,
                    // so markup inside it shows as styled text. FROM_HTML_MODE_LEGACY is used from
                    // API 24 and the one-argument form below that.
                    var html = "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<body>\n" +
                            event_array[viewPosition].getVenue().trim() + "</body>\n" +
                            "</html>"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        location_tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        location_tv.setText(Html.fromHtml(html));
                    }
                }

                if (event_array[viewPosition].getDescription() == null || event_array[viewPosition].getDescription() == "") {
                    descrip_tv.setText("")
                    webView.setVisibility(View.GONE)
                    descrip_tv.setVisibility(View.VISIBLE)
                } else {

                    // An empty description shows the plain text view. Otherwise the web view is
                    // cleared, its cache dropped and about:blank loaded before the new page is
                    // loaded into it.
                    webView.setVisibility(View.VISIBLE)
                    descrip_tv.setVisibility(View.GONE)

                    webView.clearView();
                    webView.clearCache(true);
                    webView.getSettings().setDefaultTextEncodingName("utf-8");
                    webView.getSettings().setAppCacheMaxSize(1);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.VISIBLE)

                    // The template has two %s slots: the table width and the description. "100%"
                    // is passed as an argument rather than written into the template, because a
                    // bare % there would be read as a format specifier. With the argument, the CSS
                    // comes out as "width: 100%;".
                    var htmlText = "<html><head> <style>table, th, td {\n" +
                            "    border: 1px solid black;\n" +
                            "    border-collapse: collapse;\n" +
                            "    width: %s;\n" +
                            "}\n" +
                            "th, td {\n" +
                            "    padding: 5px;\n" +
                            "    text-align: left;    \n" +
                            "}</style><body style=\"text-align:justify;color:#5E5F61;font-size:12px;\"> %s </body></head></html>"
                    var mimeType = "text/html; charset=utf-8"
                    // The description's own HTML is placed in the page body, so its markup and the
                    // table styles above apply.
                    var myHtmlString = String.format(htmlText, "100%", event_array[viewPosition].getDescription());
                    // loadDataWithBaseURL takes the page as it is; loadData would read it as a URL,
                    // where the "#" of the colour above starts a fragment and cuts the page short.
                    webView.loadDataWithBaseURL(null, myHtmlString, mimeType, "utf-8", null);

                }

                // Locale.ENGLISH keeps the parsed and printed month names in English whatever the
                // device locale is. For day 7 of March, the label date_tv shows "07" and month_tv
                // shows "Mar".
                val simpleDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                var date: Date? = null

                val simpleDateD = SimpleDateFormat("dd", Locale.ENGLISH)
                val simpleDateM = SimpleDateFormat("MMM", Locale.ENGLISH)

                var formattedDateD = ""
                var formattedDateM = ""
                // With no date string both labels are set blank, the same result a parse failure
                // gives below.
                if (event_array[viewPosition].getDate_st() == null || event_array[viewPosition].getDate_st() == "") {
                    formattedDateD = ""
                    formattedDateM = ""
                    date_tv.setText(formattedDateD)
                    month_tv.setText(formattedDateM)
                } else {
                    // A date that does not match the pattern leaves both labels blank.
                    try {
                        date = simpleDate.parse(event_array[viewPosition].getDate_st())
                        formattedDateD = simpleDateD.format(date)
                        formattedDateM = simpleDateM.format(date)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    date_tv.setText(formattedDateD)
                    month_tv.setText(formattedDateM)

                }

                // With no image URL the default icon is set directly. Otherwise Picasso shows that
                // icon as a placeholder until the URL loads.
                if (event_array[viewPosition].getImage() == null || event_array[viewPosition].getImage() == "") {
                    main_image.setImageResource(R.mipmap.default_icon)
                } else {
                    Picasso.get().load(event_array[viewPosition].getImage()).placeholder(R.mipmap.default_icon).into(main_image)
                }
            }



            // Read outside the id check, so an event without an id can still show its interested
            // users.
            interest_User_Array = event_array[viewPosition].getInterest_user_arrays()
            if (interest_User_Array.size > 0) {
                // The label is the count only. For example, three users give "Interested 3".
                interest_tv.setText("Interested " + interest_User_Array.size)

                gallery_lay.setVisibility(View.VISIBLE)

                val displaymetrics = DisplayMetrics()
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displaymetrics)

                val params = gallery.getLayoutParams() as ViewGroup.MarginLayoutParams
                // The left margin is set to minus half the screen width, minus one more pixel. On
                // a 1080-pixel-wide display that is -541. The other margins are kept, and the
                // params object is the gallery's own, changed in place.
                params.setMargins(-((displaymetrics.widthPixels / 2) + 1), params.topMargin, params.rightMargin, params.bottomMargin)
                gallery.setSpacing(2)
                adapter_interested_user = Adapter_Interested_User(this, interest_User_Array)
                gallery.setGravity(Gravity.CENTER)
                gallery.setAdapter(adapter_interested_user)
                adapter_interested_user.notifyDataSetChanged()
                // Gallery transitions between items take 1000 ms.
                gallery.setAnimationDuration(1000)

            } else {
                gallery_lay.setVisibility(View.GONE)
            }


        } else {
            card_lay.setVisibility(View.GONE)

            webView.setVisibility(View.GONE)
            descrip_tv.setVisibility(View.VISIBLE)
            gallery_lay.setVisibility(View.GONE)
        }


        // The status is read from event_array when the button is tapped. For "1" the dialog asks
        // about not attending and Yes sends "0"; otherwise it asks about attending and Yes sends
        // "1".
        submit_tv.setOnClickListener {
            if (event_array[viewPosition].getInterested_status().equals("1")) {
                val cdc = CustomDialogClass(this@Activity_Event_Details, R.style.WideDialog)
                // The dialog window is widened to full width and given a transparent background.
                // setCanceledOnTouchOutside(false) below means a tap outside does not close it, so
                // the buttons decide.
                cdc.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                cdc.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                cdc.setCanceledOnTouchOutside(false)
                cdc.setTitle("Chinmaya!")
                cdc.setMessage("Not attending in this event?")
                cdc.setPositveButton("Yes!",
                        View.OnClickListener {
                            cdc.dismiss()

                            // The id is checked again at tap time. An empty id only shows a toast
                            // and sends no request.
                            if (event_array[viewPosition].getId() == null || event_array[viewPosition].getId().equals("")) {
                                Toast.makeText(this@Activity_Event_Details, "Event details not available", Toast.LENGTH_SHORT).show()
                            } else {
                                var id = event_array[viewPosition].getId()
                                interest_on_event_link(id, "0")
                            }
                        })

                cdc.setNegativeButton("No",
                        View.OnClickListener {
                            cdc.dismiss()
                        })

                cdc.show()

            } else {
                val cdc = CustomDialogClass(this@Activity_Event_Details, R.style.WideDialog)
                cdc.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                cdc.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                cdc.setCanceledOnTouchOutside(false)
                cdc.setTitle("Chinmaya!")
                cdc.setMessage("Attending in this event?")
                cdc.setPositveButton("Yes!",
                        View.OnClickListener {
                            cdc.dismiss()

                            if (event_array[viewPosition].getId() == null || event_array[viewPosition].getId().equals("")) {
                                Toast.makeText(this@Activity_Event_Details, "Event details not available", Toast.LENGTH_SHORT).show()
                            } else {
                                var id = event_array[viewPosition].getId()
                                interest_on_event_link(id, "1")
                            }
                        })

                cdc.setNegativeButton("No", View.OnClickListener {
                    cdc.dismiss()
                })
                cdc.show()
            }


        }


    }

    /**
     * Sends the user's interest status for the given event
     */
    internal fun interest_on_event_link(event_id: String, status: String) {
        // The URL takes the form domine_name +
        // "update_interested_users/<event_id>/<status>/?token=...&user_id=...". For id "12" and
        // status "1", the path ends in "update_interested_users/12/1/".
        val url_interest = Root_Domine.domine_name + "update_interested_users/" + event_id + "/" + status + "/" + "?" + "token=" + token_st + "&user_id=" + user_id_st

        callProgress()
        // Only the part before "?" is logged, so the token and user id stay out of the log.
        Log.e("Activity_Event_Details", " url_interest ==>" + url_interest.substringBefore("?"))
        // A GET with no request body. Volley delivers the listeners below on the main thread, so
        // they can touch views and dialogs directly.
        val sr = object : JsonObjectRequest(Request.Method.GET, url_interest, null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        Log.e("Activity_Event_Details", " response_interest ==>" + response)
                        try {
                            // The reply is parsed again from its string form, so responseObj holds
                            // the same content as response.
                            val responseObj = JSONObject(response.toString())
                            // getString throws JSONException when "result" is missing. That is
                            // caught below, and the loading dialog is still dismissed after the
                            // catch.
                            if (responseObj.getString("result").equals("success")) {
                                val cdc = CustomDialogClass(this@Activity_Event_Details, R.style.WideDialog)
                                cdc.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                cdc.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                                cdc.setCanceledOnTouchOutside(false)
                                cdc.setTitle("Chinmaya!")
                                cdc.setMessage("Successfully sent your request on this event")
                                cdc.setPositveButton("Done!",
                                        View.OnClickListener {
                                            cdc.dismiss()
                                            // A successful "0" (withdrawal) returns the card to
                                            // the app colour and a successful "1" turns it grey,
                                            // matching the rule used in onCreate. onBackPressed
                                            // then closes the screen after Done.
                                            if (status.equals("0")) {
                                                card_lay.setCardBackgroundColor(getResources().getColor(R.color.app_color));

                                            } else {
                                                card_lay.setCardBackgroundColor(getResources().getColor(R.color.gray_bg));
                                            }

                                            onBackPressed()
                                        })
                                cdc.show()
                            } else {
                                // If the result is not "success", the status is unchanged: the card
                                // keeps the colour of the status held before ("0" was a withdrawal,
                                // so the user is still interested) and the server's words are shown.
                                card_lay.setCardBackgroundColor(getResources().getColor(if (status.equals("0")) R.color.gray_bg else R.color.app_color));
                                Toast.makeText(this@Activity_Event_Details, "" + responseObj.getString("result"), Toast.LENGTH_SHORT).show()
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // Placed after the try/catch so the loading dialog closes on success, on a
                        // non-success result and on a JSON failure alike.
                        if (pDialog.isShowing()) pDialog.dismiss()

                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        // Toasts appear only while the loading dialog is still showing, so an
                        // error after the user has cancelled it passes silently. NoConnectionError
                        // is a NetworkError subclass and gets the network toast; a plain
                        // VolleyError gets none.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss()

                            if (error is TimeoutError) {
                                Toast.makeText(this@Activity_Event_Details, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                            } else if (error is ServerError) {
                                Toast.makeText(this@Activity_Event_Details, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                            } else if (error is AuthFailureError) {
                                Toast.makeText(this@Activity_Event_Details, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                            } else if (error is NetworkError) {
                                Toast.makeText(this@Activity_Event_Details, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                            } else if (error is ParseError) {
                                Toast.makeText(this@Activity_Event_Details, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                            }
                        }


                    }
                }) {
        }

        // Changing timeout
        val socketTimeout = 600000
        // The retry policy is set before the request is queued, so the dispatcher thread always
        // sees it. The 600000 ms timeout gives ten minutes per attempt, with one retry and a
        // backoff multiplier of 1.0, so the retry also waits ten minutes.
        sr.setRetryPolicy(DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(sr)
    }


    // Shows the loading dialog
    protected fun callProgress() {
        // Each call builds a new Dialog and replaces pDialog, so the listeners dismiss the most
        // recent one. The translucent full-screen theme and missing title leave only the indicator
        // layout. Because it is cancelable, the back key can close it before a reply arrives.
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        // The indicator is looked up and styled by name after show, once the content view exists.
        avi.setIndicator("LineScalePulseOutIndicator")
    }
}

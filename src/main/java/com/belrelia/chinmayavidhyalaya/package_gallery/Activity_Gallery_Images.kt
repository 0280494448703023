/*
 * Shows the images of one gallery album in a swipeable pager and lets the user like, unlike or
 * share the image on screen. onCreate reads the album list and the chosen album index from the
 * intent extras, takes that album's image list, and gives it to the pager adapter. A page listener
 * keeps pager_position, the like counter, the "n/total" label and the heart in step with the
 * visible page. A like edits the current image entry in place, refreshes the adapter and reports
 * the new status through like_status_link, whose progress dialog is closed by the response or
 * error callback. Sharing loads the current image into share_iv, writes it as a JPEG under
 * internal storage and sends a FileProvider URI to a chooser.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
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
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.package_gallery.adapter_gallery_list.Adapter_Gallery_Viewpager
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Gallery_List_Array
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Images_List_Array
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.like.LikeButton
import com.like.OnLikeListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class Activity_Gallery_Images : AppCompatActivity() {
    lateinit var heart_button: LikeButton
    /**
     * Index into images_List_Array of the page on screen; it starts at 0 so the first page is used
     * before any swipe, and only onPageScrolled changes it.
     */
    var pager_position: Int = 0
    lateinit var header_tv: CustomFontTextView
    lateinit var error_tv: CustomFontTextView
    lateinit var back_lay: LinearLayout
    lateinit var image_Viewpager: ViewPager
    lateinit var adapter_gallery_viewPager: Adapter_Gallery_Viewpager
    lateinit var sessionManager: SessionManager
    /**
     * Filled from the session in onCreate and appended to the like request's query string.
     */
    var token_st: String = ""
    var user_id_st: String = ""
    /**
     * Created anew by every callProgress call; like_status_link calls callProgress before
     * queueing, so the lateinit is set when either callback reads it.
     */
    lateinit var pDialog: Dialog
    lateinit var share_lay: LinearLayout
    lateinit var share_iv: ImageView
    lateinit var bottom_lay: LinearLayout
    lateinit var total_count_tv: CustomFontTextView
    lateinit var count_tv: CustomFontTextView
    /**
     * Index of the chosen album in gallery_List_Array; stays -1 only until onCreate sets it, and
     * getInt gives 0 when the extras lack the key.
     */
    var viewPosition: Int = -1
    var gallery_List_Array: ArrayList<Gallery_List_Array> = ArrayList()
    var images_List_Array: ArrayList<Images_List_Array> = ArrayList()
    /**
     * Must equal the authority of a FileProvider declared in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    private val CAPTURE_IMAGE_FILE_PROVIDER = "com.belrelia.chinmayavidhyalaya.fileprovider"

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_images)

        header_tv = findViewById(R.id.header_tv)
        back_lay = findViewById(R.id.back_lay)
        image_Viewpager = findViewById(R.id.image_pager)
        error_tv = findViewById(R.id.error_tv)
        count_tv = findViewById(R.id.count_tv)
        total_count_tv = findViewById(R.id.total_count_tv)
        heart_button = findViewById(R.id.heart_button)
        share_lay = findViewById(R.id.share_lay)
        bottom_lay = findViewById(R.id.bottom_lay)
        share_iv = findViewById(R.id.share_iv)

        sessionManager = SessionManager(this)
        val user = sessionManager.getUserDetails()
        // The !! throws NullPointerException when the session map has no value for the key, so the
        // screen needs a stored login.
        token_st = user.get("token")!!
        user_id_st = user.get("user_id")!!

        val bundle = intent.extras
        gallery_List_Array.clear()
        if (bundle != null) {
            viewPosition = bundle.getInt("viewPosition")
            gallery_List_Array = bundle.getSerializable("gallery_List_Array") as ArrayList<Gallery_List_Array>
        } else {
            // With no extras the list stays empty, so the block at the end of onCreate is skipped
            // and the pager gets no adapter.
            viewPosition = 0
            gallery_List_Array.clear()
        }
        back_lay.setOnClickListener { onBackPressed() }

        Log.e("Activity_Gallery_Images", " gallery_List_Array.size ==> " + gallery_List_Array.size)

        Log.e("Activity_Gallery_Images", " viewPosition ==> " + viewPosition)

        heart_button.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                // The count is kept as a string: "4" is parsed, becomes 5 and is stored back as
                // "5"; a non-numeric value throws NumberFormatException.
                var like_count_int: Int = Integer.parseInt(images_List_Array.get(pager_position).like_count) + 1;

                images_List_Array.get(pager_position).like_count = like_count_int.toString()
                images_List_Array.get(pager_position).like_status = "1"
                // The adapter is only set when the album has images; in the other case bottom_lay,
                // which holds the heart, is hidden.
                adapter_gallery_viewPager.notifyDataSetChanged()
                count_tv.text = like_count_int.toString()
                // Every toggle sends its own request and shows its own progress dialog.
                like_status_link(images_List_Array.get(pager_position).image_id, "1")
            }

            override fun unLiked(likeButton: LikeButton) {
                // Mirrors liked: "5" becomes "4" and the status becomes "0".
                var like_count_int: Int = Integer.parseInt(images_List_Array.get(pager_position).like_count) - 1;
                images_List_Array.get(pager_position).like_count = like_count_int.toString()
                images_List_Array.get(pager_position).like_status = "0"
                adapter_gallery_viewPager.notifyDataSetChanged()
                count_tv.text = like_count_int.toString()
                like_status_link(images_List_Array.get(pager_position).image_id, "0")
            }
        })
        share_lay.setOnClickListener({
            // Both null and an empty URL count as nothing to share.
            if (images_List_Array.get(pager_position).image_st != null && !images_List_Array.get(pager_position).image_st.equals("")) {
                Picasso.get()
                        .load(images_List_Array.get(pager_position).image_st)
                        .placeholder(R.mipmap.default_icon)
                        .into(share_iv, object : Callback {
                    // share_iv is read once Picasso has set the current image in it.
                    override fun onSuccess() {
                        // Runs only after Picasso has put the loaded image into share_iv, so the
                        // drawable read there is the current image.
                        val bmpUri = getLocalBitmapUri(share_iv)
                        // Construct a ShareIntent with link to image
                        if (bmpUri != null) {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                            shareIntent.type = "image/*"
                            // Launch sharing dialog for image
                            startActivity(Intent.createChooser(shareIntent, "Share Image"))
                        } else {
                            // ...sharing failed, handle error
                            Toast.makeText(this@Activity_Gallery_Images, "bmpUri empty", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Exception) {
                        Toast.makeText(this@Activity_Gallery_Images, "No image to share.", Toast.LENGTH_SHORT).show()
                    }
                })
            } else {
                // ...sharing failed, handle error
                Toast.makeText(this, "No image to share.", Toast.LENGTH_SHORT).show()

            }
        })

        if (gallery_List_Array.size > 0) {
            // viewPosition must be a valid index here, or get throws IndexOutOfBoundsException.
            header_tv.text = gallery_List_Array.get(viewPosition).title

            images_List_Array.clear()
            // After this the activity and the album entry share one list, so like edits also
            // change that album's entry.
            images_List_Array = gallery_List_Array.get(viewPosition).images_list_arrays
            // Always starts at "1/" because the pager opens on page 0; an empty album gives "1/0".
            total_count_tv.text = "1/" + images_List_Array.size.toString()
            if (images_List_Array.size > 0) {
                error_tv.visibility = View.GONE
                image_Viewpager.visibility = View.VISIBLE
                bottom_lay.visibility = View.VISIBLE
                // pager_position is still 0, so this shows the first image's count.
                count_tv.text = images_List_Array.get(pager_position).like_count
                adapter_gallery_viewPager = Adapter_Gallery_Viewpager(this, images_List_Array)
                image_Viewpager.setAdapter(adapter_gallery_viewPager)
                adapter_gallery_viewPager.notifyDataSetChanged()
            } else {
                error_tv.visibility = View.VISIBLE
                image_Viewpager.visibility = View.GONE
                bottom_lay.visibility = View.GONE

            }
            image_Viewpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // onPageScrolled fires repeatedly during a drag, with position being the
                    // leftmost visible page, so the counters follow the drag: going from index 0
                    // to 1 on a five-image album shows "1/5" while dragging and "2/5" once
                    // settled.
                    count_tv.text = images_List_Array.get(position).like_count
                    pager_position = position
                    total_count_tv.text = (position + 1).toString() + "/" + images_List_Array.size.toString()

                    // A like_status of "1" means liked; any other value, null included, shows an
                    // empty heart.
                    if (images_List_Array.get(position).like_status.equals("1")) {
                        heart_button.setLiked(true)
                    } else {
                        heart_button.setLiked(false)
                    }
                }

                override fun onPageSelected(position: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        }
    }

    private fun like_status_link(image_id: String, status_like: String) {
        // For image "42" and status "1" the path ends in like_gallery_image/42/1/ followed by the
        // token and user id as query parameters.
        val url_like_status = Root_Domine.domine_name + "like_gallery_image/" + image_id + "/" + status_like + "/?token=" + token_st + "&user_id=" + user_id_st
        callProgress()
        // Only the part before "?" is logged, which keeps the token out of the log.
        Log.e("Activity_Gallery_Images", " url_like_status ==>" + url_like_status.substringBefore("?"))
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url_like_status, null,

                Response.Listener { response ->
                    Log.e("Activity_Gallery_Images", " response_like_status ==>" + response)
                    try {
                        // A missing "result" key throws JSONException; it is caught, so the dialog
                        // is still dismissed below.
                        val `object` = JSONObject(response.toString())

                        if (`object`.getString("result").equals("success")) {
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (pDialog.isShowing)
                        pDialog.dismiss()
                },
                Response.ErrorListener { error ->
                    if (pDialog.isShowing) {
                        // The local count and heart were already changed in the like listener and
                        // are not put back here.
                        pDialog.dismiss()
                        if (error is TimeoutError) {
                            Toast.makeText(this, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                        } else if (error is ServerError) {
                            Toast.makeText(this, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                        } else if (error is AuthFailureError) {
                            Toast.makeText(this, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                        } else if (error is NetworkError) {
                            Toast.makeText(this, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                        } else if (error is ParseError) {
                            Toast.makeText(this, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        {
        }

        // The retry policy is attached before the request is queued, with a 600000 ms (10 minute)
        // timeout per attempt.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // The request goes into the app-wide Volley queue and its callbacks run on the main
        // thread.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /*-------------Call progress-------*/
    protected fun callProgress() {
        // Translucent full-screen theme; setCancelable lets the back key close it before the
        // request ends.
        pDialog = Dialog(this, android.R.style.Theme_Translucent)
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setCancelable(true)
        pDialog.setContentView(R.layout.progress_dialog_layout)
        pDialog.show()
        val avi = pDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        // The animation is chosen by its class name as a string.
        avi.setIndicator("LineScalePulseOutIndicator")
    }

    fun getLocalBitmapUri(imageView: ImageView): Uri? {
        // Extract Bitmap from ImageView drawable
        val drawable = imageView.drawable
        var bmp: Bitmap? = null
        // Only bitmap-backed drawables can be written out; any other kind ends the share with a
        // null URI.
        if (drawable is BitmapDrawable) {
            bmp = drawable.bitmap
        } else {
            return null
        }
        // Store image in the app's internal files directory
        var bmpUri: Uri? = null
        try {
            // A fixed folder under the app's private files directory; mkdirs creates any missing
            // parents on the first share.
            val file = File(this.getFilesDir(), "your/path")
            if (!file.exists()) {
                file.mkdirs()
            }
            // The same file name is used every time, so each share overwrites the last JPEG.
            val file2 = File(file, "image.jpg")
            val out = FileOutputStream(file2)
            // JPEG at quality 90; out is closed before the URI is built, so the file is complete
            // when shared.
            bmp!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(
                    this,
                    CAPTURE_IMAGE_FILE_PROVIDER, file2)

        } catch (e: IOException) {
            // On an IOException the URI stays null and the caller shows its "bmpUri empty" toast.
            e.printStackTrace()
        }

        return bmpUri
    }
}

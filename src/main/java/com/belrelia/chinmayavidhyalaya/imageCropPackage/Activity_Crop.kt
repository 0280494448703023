/*
 * Crops a picked photo and uploads it as the member's profile picture. onCreate reads the image
 * URI from the "pic" extra and shows the photo, downscaled so its shorter side is near 512 px.
 * Done cuts the centred square out of it (at most 512 x 512), shows it and posts it as Base64 JPEG
 * to upload_profile_image. A success stores the returned image URL in the session and returns to
 * Activity_Main on the fragment named by the "back" extra ("profile").
 */
package com.belrelia.chinmayavidhyalaya.imageCropPackage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.support.media.ExifInterface
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.belrelia.chinmayavidhyalaya.Activity_Main
import com.belrelia.chinmayavidhyalaya.R
import com.belrelia.chinmayavidhyalaya.setting.AppController
import com.belrelia.chinmayavidhyalaya.setting.Root_Domine
import com.belrelia.chinmayavidhyalaya.setting.SessionManager

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import typeface.CustomFontTextView

class Activity_Crop : AppCompatActivity() {

    lateinit var crop_iv: ImageView
    lateinit var done_tv: CustomFontTextView
    lateinit var cancel_tv: CustomFontTextView
    lateinit var progress_bar: ProgressBar
    lateinit var sessionManager: SessionManager

    /**
     * Read from the saved session in onCreate and sent as query parameters of the upload URL.
     */
    var token_st = ""
    var user_id_st = ""
    /**
     * The fragment name handed back to Activity_Main as the "sub_fragment" extra after a
     * successful upload; it is empty when the "back" extra is absent.
     */
    var back_st = ""
    /**
     * The downsampled, upright photo, set once in onCreate. onCreate finishes the activity when it
     * stays null, so the Done handler can rely on it.
     */
    var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)

        crop_iv = findViewById(R.id.crop_iv)
        done_tv = findViewById(R.id.done_tv)
        cancel_tv = findViewById(R.id.cancel_tv)
        progress_bar = findViewById(R.id.progress_bar)

        sessionManager = SessionManager(this@Activity_Crop)
        val userDetails = sessionManager.userDetails
        // The !! means this screen needs a session holding both token and user_id, and onCreate
        // throws without them.
        token_st = userDetails["token"]!!
        user_id_st = userDetails["user_id"]!!

        back_st = intent.getStringExtra("back") ?: ""
        val pic = intent.getStringExtra("pic")
        Log.e("Activity_Crop", " pic ==> $pic")

        bitmap = if (pic != null) decode_bitmap(Uri.parse(pic)) else null
        if (bitmap == null) {
            Toast.makeText(this@Activity_Crop, "Try again", Toast.LENGTH_SHORT).show()
            // finish followed by return keeps the rest of onCreate from wiring listeners to a
            // screen with no image.
            finish()
            return
        }
        crop_iv.setImageBitmap(bitmap)

        cancel_tv.setOnClickListener { onBackPressed() }

        done_tv.setOnClickListener {
            // The centred square of the photo, scaled down to 512 x 512 when larger.
            val source = bitmap!!
            val size = Math.min(source.width, source.height)
            // For a 1200 x 800 photo, size is 800 and the square starts at x = (1200 - 800) / 2 =
            // 200, y = 0, giving an 800 x 800 crop.
            var cropped = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
            // That 800 square is scaled to 512 x 512, while a 400 x 600 photo gives a 400 square
            // that stays as it is.
            if (size > 512) {
                cropped = Bitmap.createScaledBitmap(cropped, 512, 512, true)
            }
            crop_iv.setImageBitmap(cropped)

            val out = ByteArrayOutputStream()
            // JPEG at quality 90, and NO_WRAP keeps the Base64 on one line so the form value
            // carries no line breaks.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)
            upload_image_link(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
        }
    }

    /**
     * Reads the image twice: first its size only, then decoded with the largest power-of-two step
     * that keeps both sides at 512 px or more, turned as its EXIF orientation says. Gives null
     * when the image can't be read.
     */
    private fun decode_bitmap(uri: Uri): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            options.inJustDecodeBounds = true
            contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
            var sample = 1
            // For 4000 x 3000, the check 3000 / 2 = 1500 passes so sample becomes 2, then 3000 / 4
            // = 750 makes it 4, then 3000 / 8 = 375 stops the loop, giving about 1000 x 750. An
            // image whose shorter side is under 1024 keeps sample 1.
            while (options.outWidth / (sample * 2) >= 512 && options.outHeight / (sample * 2) >= 512) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            // A new stream is opened because the bounds pass used up the first one, and a null
            // from the decoder makes the whole method give null.
            val decoded = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            // EXIF is read from a third stream. Any value other than the three rotations,
            // including flips and a missing tag, returns the bitmap unturned.
            val orientation = contentResolver.openInputStream(uri).use {
                ExifInterface(it!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                else -> return decoded
            }
            // Draws the rotated image into a new bitmap with filtering, and for 90 and 270 degrees
            // the width and height swap.
            return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    private fun upload_image_link(image_st: String) {
        // Done stays disabled while the request is in flight so a second tap cannot queue a second
        // upload, and both listeners enable it again.
        progress_bar.visibility = View.VISIBLE
        done_tv.isEnabled = false
        // Token and user id travel in the query string, while the image goes in the POST body
        // through getParams.
        val url = Root_Domine.domine_name + "upload_profile_image/" + "?token=" + token_st + "&user_id=" + user_id_st
        // The token is left out of the log.
        Log.e("Activity_Crop", " url_upload_image =>" + Root_Domine.domine_name + "upload_profile_image/" + "?user_id=" + user_id_st)

        val stringRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                Log.e("Activity_Crop", " response_upload_image ==>$response")
                progress_bar.visibility = View.GONE
                done_tv.isEnabled = true
                try {
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.getString("result")
                    // Only a "success" result stores the returned image URL and leaves; any other
                    // result is shown as a toast and the screen stays for another try.
                    if (result.equals("success")) {
                        sessionManager.update_image(jsonObject.getString("image"))

                        val intent = Intent(this@Activity_Crop, Activity_Main::class.java)
                        intent.putExtra("sub_fragment", back_st)
                        // CLEAR_TOP with NEW_TASK brings back an existing Activity_Main and
                        // removes the activities above it in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else {
                        Toast.makeText(this@Activity_Crop, result + "", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // A reply that is not JSON, or that lacks "result" or "image", is only logged,
                    // and the screen has already hidden the progress bar and enabled Done.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                progress_bar.visibility = View.GONE
                done_tv.isEnabled = true
                // Errors of any other type show no message.
                if (error is TimeoutError) {
                    Toast.makeText(this@Activity_Crop, "Oops! Time out Error", Toast.LENGTH_SHORT).show()
                } else if (error is ServerError) {
                    Toast.makeText(this@Activity_Crop, "Oops! Server Error", Toast.LENGTH_SHORT).show()
                } else if (error is AuthFailureError) {
                    Toast.makeText(this@Activity_Crop, "Oops! Authentication Failure Error", Toast.LENGTH_SHORT).show()
                } else if (error is NetworkError) {
                    Toast.makeText(this@Activity_Crop, "Oops! Network Error", Toast.LENGTH_SHORT).show()
                } else if (error is ParseError) {
                    Toast.makeText(this@Activity_Crop, "Oops! Parse Error", Toast.LENGTH_SHORT).show()
                }
            }) {

            // Volley form-encodes this map into the POST body, so the Base64 image is sent as the
            // "image" field.
            override fun getParams(): Map<String, String> {
                val MyData = HashMap<String, String>()
                MyData["image"] = image_st
                return MyData
            }
        }

        // 600000 ms is ten minutes per attempt for the large Base64 body, while retries and
        // backoff stay at Volley's defaults.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Sent through the shared queue held by AppController, and Volley calls both listeners on
        // the main thread.
        AppController.getInstance().addToRequestQueue(stringRequest)
    }
}

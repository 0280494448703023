/*
 * Splash screen that checks connectivity once on creation and decides where to go. If mobile or
 * Wi-Fi is connected or connecting, it waits 1.5 seconds and then opens the main screen for a
 * logged-in session or the sign-up screen otherwise. If neither is usable, it shows a blocking
 * dialog whose only button closes the app.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style

class Activity_Launch : AppCompatActivity() {
    /**
     * Assigned in onCreate before isInternetOn runs, because the delayed runnable reads it.
     */
    lateinit var session:SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        session= SessionManager(this@Activity_Launch)

        // The Boolean result is ignored; the effect is either the delayed navigation or the
        // dialog.
        isInternetOn()

    }
    // Moves on to the next screen after a short delay when connected; otherwise asks the user to check the connection.
    fun isInternetOn():Boolean{
        val connec = this@Activity_Launch.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A CONNECTING state also counts, so navigation can start before the link is actually up.
        // A device without a mobile (or Wi-Fi) interface has no info for it, which counts as not
        // connected.
        if(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.getState() == NetworkInfo.State.CONNECTED ) {

            // The Handler is created on the main thread in onCreate, so the runnable runs there
            // after 1500 ms.
            android.os.Handler().postDelayed(Runnable {
                if (session.isLoggedIn){
                    val intent = Intent(this@Activity_Launch, Activity_Main::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    // Finishing the splash keeps Back from returning to it.
                    finish()
                }
                else{
                    val intent = Intent(this@Activity_Launch, Activity_SignUp::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            }, 1500)
            // Returns true at once, before the delayed navigation has run.
            return true
        }else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.getState() != NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.getState() != NetworkInfo.State.CONNECTED ) {
            // Any other state (disconnected, suspended, disconnecting or unknown) asks for the connection.
            MaterialStyledDialog.Builder(this)
                    .setTitle("Chinmaya!")
                    .setCancelable(false)
                    .withDialogAnimation(false)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setDescription("Please Check the internet connection.")
                    .setPositiveText("Done!")
                    .onPositive(object:MaterialDialog.SingleButtonCallback{
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            // Finishes this activity and those below it in the task with the same
                            // affinity, which exits the app.
                            finishAffinity()
                        }
                    }).show()
        }
        return false
    }
}

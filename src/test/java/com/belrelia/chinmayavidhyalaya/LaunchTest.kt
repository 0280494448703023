/*
 * Tests Activity_Launch's splash timing, its choice of next screen and its offline handling, with
 * the main looper's clock stepped by hand. nextScreenAfterSplash checks that nothing starts within
 * 1400 ms and that the splash has finished by 1600 ms, then returns the class it started. Network
 * state is faked through the ConnectivityManager shadow before the activity is built.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun nextScreenAfterSplash(): String? {
        val launch = Robolectric.buildActivity(Activity_Launch::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // Nothing may start within the first 1400 ms.
        assertEquals(null, shadowOf(launch).nextStartedActivity)
        // After 200 ms more the splash must be finishing, which bounds its delay between 1400 and
        // 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(launch.isFinishing)
        return shadowOf(launch).nextStartedActivity?.component?.className
    }

    @Test
    fun opensSignUpWithoutSessionAndMainWhenLoggedIn() {
        assertEquals(Activity_SignUp::class.java.name, nextScreenAfterSplash())
        // Creates a session directly with twelve positional values in createLoginSession's order.
        // The next splash run then opens Activity_Main.
        SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Asha", "asha@example.com",
                "98765", "", "1", "Student", "2010", "1", "token", "0", "Science", "1")
        assertEquals(Activity_Main::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun offlineShowsDialogWhoseButtonClosesTheApp() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both mobile and wifi are marked disconnected, so neither type reports a connection.
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED))
        }
        val launch = Robolectric.buildActivity(Activity_Launch::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // While offline, nothing starts even after 2000 ms, which is past the splash window.
        assertEquals(null, shadowOf(launch).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        // The dialog's positive action is expected to finish the splash screen.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(launch.isFinishing)
    }

    @Test
    fun aDeviceWithoutMobileNetworkMovesOn() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null mobile NetworkInfo models a device with no mobile network. With wifi connected,
        // the splash must not treat the missing entry as offline.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(Activity_SignUp::class.java.name, nextScreenAfterSplash())
    }
}

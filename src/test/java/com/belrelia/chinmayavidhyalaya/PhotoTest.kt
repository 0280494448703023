package com.belrelia.chinmayavidhyalaya

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.belrelia.chinmayavidhyalaya.imageCropPackage.Activity_Crop
import com.belrelia.chinmayavidhyalaya.package_profile.Activity_EditProfile
import com.belrelia.chinmayavidhyalaya.setting.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private val all = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun openEdit(): Activity_EditProfile {
        ProfileUsers.newStudent()
        val edit = Robolectric.buildActivity(Activity_EditProfile::class.java).setup().get()
        Backend.waitFor { !edit.pDialog.isShowing }
        return edit
    }

    /** A real 600 x 400 JPEG, as a camera or gallery would give. */
    private fun photo(file: File): Uri {
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = java.awt.Color.ORANGE; fillRect(0, 0, 600, 400) }
        }, "jpg", file)
        return Uri.fromFile(file)
    }

    @Test
    fun galleryPhotoIsCroppedUploadedAndShownOnTheProfile() {
        val edit = openEdit()
        edit.rel_lay.performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        assertEquals(all.toSet(), asked.requestedPermissions.toSet())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // Choose from Gallery
        val gallery = shadowOf(edit).nextStartedActivityForResult
        val picked = photo(File(edit.cacheDir, "picked.jpg"))
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        val toCrop = shadowOf(edit).nextStartedActivity
        assertEquals(Activity_Crop::class.java.name, toCrop.component!!.className)
        assertEquals(picked.toString(), toCrop.getStringExtra("pic"))

        val crop = Robolectric.buildActivity(Activity_Crop::class.java, toCrop).setup().get()
        crop.done_tv.performClick()
        Backend.waitFor { crop.isFinishing }
        val image = SessionManager(crop).userDetails["image"]!!
        assertTrue(image.startsWith(Backend.start() + "uploads/"))
        val uploaded = ImageIO.read(URL(image))
        assertEquals(400, uploaded.width) // the centred square
        assertEquals(400, uploaded.height)

        val profile = ProfileUsers.openProfile(shadowOf(crop).nextStartedActivity)
        assertEquals(image, profile.pro_image_st)
        val path = "REQ GET " + URL(image).path
        Backend.waitFor { Backend.log.contains(path) } // Picasso fetched the new photo
    }

    @Test
    fun refusedPermissionsGetRationaleOrSettingsToastAndCameraPhotoGoesToCrop() {
        val edit = openEdit()
        edit.rel_lay.performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        val refused = IntArray(all.size) { -1 }
        shadowOf(edit.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Camera and Storage Permission required for this app", shadowOf(rationale).message.toString())
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(asked, shadowOf(edit).lastRequestedPermission) // asked again

        shadowOf(edit.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused)
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast())

        // Granted: the chooser comes at once; the camera writes through the FileProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*all)
        edit.rel_lay.performClick()
        val chooser: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Take Photo", "Choose from Gallery", "Cancel"), shadowOf(chooser).items.map { it.toString() })
        shadowOf(chooser).clickOnItem(0)
        val camera = shadowOf(edit).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.belrelia.chinmayavidhyalaya.fileprovider", output.authority)
        val shot = photo(File(edit.filesDir, "your/path/image.jpg"))
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(shot.toString(), shadowOf(edit).nextStartedActivity.getStringExtra("pic"))
    }
}

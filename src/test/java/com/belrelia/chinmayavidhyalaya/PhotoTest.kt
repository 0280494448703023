/*
 * Exercises the edit-profile photo flow with native graphics, so the uploaded pixels can be read
 * back. Tapping rel_lay requests the permissions in all; once they are granted, a chooser offers
 * camera or gallery. The chosen URI goes to Activity_Crop in the "pic" extra, and Done uploads the
 * crop and stores the returned URL under "image" in SessionManager. The tests then fetch that URL
 * with ImageIO to check size and orientation, and they follow the crop's next activity to the
 * profile that shows the photo.
 */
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the upload's colours can be checked
class PhotoTest {
    /**
     * The exact permissions the screen must request; they are compared as sets, so request order
     * is not checked.
     */
    private val all = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Logs in a fresh student, opens the edit screen and waits for its progress dialog to close,
     * which is the tests' sign that the profile load has finished.
     */
    private fun openEdit(): Activity_EditProfile {
        ProfileUsers.newStudent()
        val edit = Robolectric.buildActivity(Activity_EditProfile::class.java).setup().get()
        Backend.waitFor { !edit.pDialog.isShowing }
        return edit
    }

    /** A real 600 x 400 JPEG, as a camera or gallery would give. */
    private fun photo(file: File): Uri {
        // The parent may not exist, as with the nested camera path under filesDir, so it is
        // created before writing.
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 600, 400) }
        }, "jpg", file)
        return Uri.fromFile(file)
    }

    /** A 720 x 480 JPEG, green left and blue right, tagged as a phone camera tags a portrait shot:
     *  EXIF Orientation 6, the pixels to be turned 90° clockwise (green on top). */
    private fun portraitShot(file: File): Uri {
        val jpeg = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(720, 480, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.GREEN; fillRect(0, 0, 360, 480); color = Color.BLUE; fillRect(360, 0, 360, 480) }
        }, "jpg", jpeg)
        val bytes = jpeg.toByteArray()
        val app1 = intArrayOf(0xFF, 0xE1, 0, 34, 'E'.code, 'x'.code, 'i'.code, 'f'.code, 0, 0, // APP1 "Exif"
                'M'.code, 'M'.code, 0, 42, 0, 0, 0, 8, // big-endian TIFF header, IFD at 8
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0) // one entry: Orientation (SHORT) = 6
                .map { it.toByte() }.toByteArray()
        // Splices the hand-built APP1 segment in after the file's first two bytes, ahead of every
        // segment ImageIO wrote, so the Orientation tag precedes the image data.
        file.writeBytes(bytes.copyOfRange(0, 2) + app1 + bytes.copyOfRange(2, bytes.size))
        return Uri.fromFile(file)
    }

    /** Crops and uploads as the user would with Done; gives the image the stand-in stored. */
    private fun cropAndUpload(toCrop: Intent): Pair<Activity_Crop, BufferedImage> {
        // The upload's answer arrives asynchronously; the crop finishing is the point at which the
        // session holds the new URL, so the test polls for it.
        val crop = Robolectric.buildActivity(Activity_Crop::class.java, toCrop).setup().get()
        crop.done_tv.performClick()
        Backend.waitFor { crop.isFinishing }
        val image = SessionManager(crop).userDetails["image"]!!
        // Backend keeps uploads under its base URL plus uploads/, so this prefix proves the
        // session points at a fresh upload rather than an older photo.
        assertTrue(image.startsWith(Backend.start() + "uploads/"))
        // ImageIO.read fetches the image over HTTP from Backend, so the checks see what the server
        // kept, not the local file.
        return crop to ImageIO.read(URL(image))
    }

    @Test
    fun galleryPhotoIsCroppedUploadedAndShownOnTheProfile() {
        val edit = openEdit()
        edit.rel_lay.performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        assertEquals(all.toSet(), asked.requestedPermissions.toSet())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // An all-zero results array is PERMISSION_GRANTED for each entry; the shadow grant also
        // makes later permission checks pass.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // Choose from Gallery
        val gallery = shadowOf(edit).nextStartedActivityForResult
        val picked = photo(File(edit.cacheDir, "picked.jpg"))
        // Returns the picked file URI through onActivityResult as a gallery would; the screen
        // answers by starting the crop with that URI.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        val toCrop = shadowOf(edit).nextStartedActivity
        assertEquals(Activity_Crop::class.java.name, toCrop.component!!.className)
        assertEquals(picked.toString(), toCrop.getStringExtra("pic"))

        // From the 600 x 400 photo the crop keeps the centred square of the shorter side, 400 x
        // 400.
        val (crop, uploaded) = cropAndUpload(toCrop)
        assertEquals(400, uploaded.width) // the centred square
        assertEquals(400, uploaded.height)

        val image = SessionManager(crop).userDetails["image"]!!
        // The crop's next started activity is the intent that opens the profile; launching it
        // checks that the new URL reached the profile.
        val profile = ProfileUsers.openProfile(shadowOf(crop).nextStartedActivity)
        assertEquals(image, profile.pro_image_st)
        // Built from the URL's path alone, because Backend logs each request as "REQ GET" plus its
        // path.
        val path = "REQ GET " + URL(image).path
        Backend.waitFor { Backend.log.contains(path) } // Picasso fetched the new photo
    }

    @Test
    fun refusedPermissionsGetRationaleOrSettingsToastAndCameraPhotoIsUploadedAsTaken() {
        val edit = openEdit()
        edit.rel_lay.performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        // -1 is PERMISSION_DENIED for every requested permission.
        val refused = IntArray(all.size) { -1 }
        // With a rationale due for CAMERA, a refusal is answered with an explanation dialog
        // instead of the settings toast.
        shadowOf(edit.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Camera and Storage Permission required for this app", shadowOf(rationale).message.toString())
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the button click queued, so the new permission
        // request is recorded before it is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(asked, shadowOf(edit).lastRequestedPermission) // asked again

        // With the rationale cleared, the same refusal ends in a toast pointing to settings.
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
        // The camera is told to write to a FileProvider content URI, and the test puts the shot at
        // the filesDir path that this URI maps to.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.belrelia.chinmayavidhyalaya.fileprovider", output.authority)
        val shot = portraitShot(File(edit.filesDir, "your/path/image.jpg"))
        // Null data is what a camera that only writes to EXTRA_OUTPUT returns, so the screen must
        // crop its own file, whose file URI the pic extra carries.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val toCrop = shadowOf(edit).nextStartedActivity
        assertEquals(shot.toString(), toCrop.getStringExtra("pic"))
        val uploaded = cropAndUpload(toCrop).second
        // The 720 x 480 shot, turned by Orientation 6, becomes 480 x 720, and its centred square
        // is 480 x 480.
        assertEquals(480, uploaded.width)
        assertEquals(480, uploaded.height)
        // Samples points in the upper and lower parts of the square. After a clockwise turn the
        // green left half lies on top, which holds only if the EXIF orientation was applied. JPEG
        // loss is why the colour bounds are loose.
        val top = Color(uploaded.getRGB(240, 60))
        val bottom = Color(uploaded.getRGB(240, 420))
        assertTrue("green on top: $top", top.green > 200 && top.blue < 60)
        assertTrue("blue below: $bottom", bottom.blue > 200 && bottom.green < 60)
    }
}

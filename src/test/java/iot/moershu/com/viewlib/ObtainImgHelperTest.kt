/*
 * ImgExampleActivity is a small host for ObtainImgHelper. It builds the helper from a "customCut"
 * extra, passes it activity results, permission results and saved state, and shows the file the
 * helper returns. Each test taps its button, picks an option in the helper's dialog, and feeds
 * back the picker, permission and crop answers through Robolectric shadows. It then checks which
 * intents were started and which file arrived. start() marks external storage as mounted before
 * the screen is built; one test unmounts storage and rebuilds the screen.
 */
package iot.moershu.com.viewlib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.xb.viewlib.R
import com.xb.viewlib.ucrop.UCrop
import com.xb.viewlib.ucrop.UCropActivity
import com.xb.viewlib.ucrop.util.ObtainImgHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Example caller: a screen whose button gets a square picture through ObtainImgHelper. */
class ImgExampleActivity : Activity() {
    lateinit var helper: ObtainImgHelper
    lateinit var button: Button
    lateinit var image: ImageView
    var picked: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // customCut defaults to true. With true, the crop step starts UCropActivity; with false,
        // it starts the system "com.android.camera.action.CROP" intent.
        helper = ObtainImgHelper(this, intent.getBooleanExtra("customCut", true))
        // On first creation the bundle is null. After recreation, this restores the helper's state
        // before any result is delivered.
        helper.onRestoreInstanceState(savedInstanceState)
        // The second listener argument is ignored. picked holds the file so tests can compare it.
        helper.setImgSuccessListener { file, _ ->
            picked = file
            image.setImageBitmap(BitmapFactory.decodeFile(file.path))
        }
        button = Button(this).apply { text = "Pick a picture"; setOnClickListener { helper.showPickDialog(0) } }
        image = ImageView(this)
        // The image view is fixed at 240 by 240 pixels.
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(button); addView(image, 240, 240) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The helper sees picker, camera and crop answers only because the activity passes them on
        // here.
        helper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers reach the helper only through this forwarding.
        // refusedStoragePermissionOpensNoAlbum calls this method directly.
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the helper's state here lets systemCropResultSurvivesRecreation find the crop
        // output after the activity is rebuilt.
        helper.onSaveInstanceState(outState)
    }
}

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObtainImgHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: ImgExampleActivity
    /**
     * Tests that open the album grant both storage permissions. Without them, the helper asks for
     * permission instead of opening the picker.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun start() {
        // With external storage mounted, the helper can use storage paths.
        // cameraWorksWhenStorageWasOffAtStart turns this off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        screen = Robolectric.buildActivity(ImgExampleActivity::class.java).setup().get()
    }

    /**
     * Runs all queued main-looper work. PAUSED mode runs nothing by itself.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the button, then the dialog's [id]; returns the dialog. */
    private fun choose(id: Int): android.app.Dialog {
        screen.button.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(id).performClick()
        idle()
        return dialog
    }

    private fun shot(view: View, name: String) {
        // Bitmap.createBitmap throws for a width or height of 0, so a view that was never laid out
        // still yields a 1 by 1 image.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // Saves the PNG under target/screens, relative to the directory the tests run in.
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun albumPictureCroppedToSquare() {
        // a 300x200 photo: red and blue 50 px bands either side of a green centre
        val photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        // The first canvas keeps its clip, so the blue band needs a second canvas. The green
        // centre runs from x = 50 to x = 250, which is 200 px.
        Canvas(photo).apply { drawColor(Color.GREEN); clipRect(0, 0, 50, 200); drawColor(Color.RED) }
        Canvas(photo).apply { clipRect(250, 0, 300, 200); drawColor(Color.BLUE) }
        val file = File(app.cacheDir, "photo.png")
        FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = Uri.parse("content://media/external/images/media/7")
        // The resolver answers this content URI with the PNG, as the media store would.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { file.inputStream() }
        shadowOf(app).grantPermissions(*storage)

        val dialog = choose(R.id.tv_album_for_img_select)
        shot(dialog.window!!.decorView, "33-img-select-dialog")
        // Choosing an option dismisses the dialog.
        assertFalse(dialog.isShowing)
        // the host's picker
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        // The picker's answer is the content URI, and the helper goes on to crop it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // the crop screen runs and answers
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // With this intent, UCropActivity crops and finishes during setup with no user input. Its
        // result is then passed back to the screen.
        assertTrue(cropper.isFinishing)
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle()

        val out = BitmapFactory.decodeFile(screen.picked!!.path)
        assertEquals(200, out.width)
        assertEquals(200, out.height)
        // A centred square crop of 300 by 200 starts (300 - 200) / 2 = 50 px in, so output x
        // 0..199 maps to source x 50..249. That range is all green, which is why x 2 and x 197 are
        // green and not red or blue.
        for (x in intArrayOf(2, 100, 197)) assertTrue(Color.green(out.getPixel(x, 100)) > 200 && Color.red(out.getPixel(x, 100)) < 60)
        shot(screen.window.decorView, "33-img-cropped")
    }

    @Test
    fun cancelInDialogOrPickerGivesNothing() {
        shadowOf(app).grantPermissions(*storage)
        val dialog = choose(R.id.tv_cancel_for_img_select)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(screen).nextStartedActivityForResult)

        choose(R.id.tv_album_for_img_select)
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertNull(screen.picked)
    }

    @Test
    fun refusedStoragePermissionOpensNoAlbum() {
        choose(R.id.tv_album_for_img_select)
        // The storage permissions were never granted, so the album choice starts Robolectric's
        // permission-request intent instead of the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).nextStartedActivityForResult.intent.action)
        val request = shadowOf(screen).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals("Storage permission is not granted", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        // an interrupted request answers with no results at all: refused as well
        ShadowToast.reset()
        // Empty grant results are handled like a refusal and show the same toast.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(0))
        idle()
        assertEquals("Storage permission is not granted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraWorksWhenStorageWasOffAtStart() {
        // Storage is removed before the screen is built. The camera must still start and be given
        // a .jpg output URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        screen = Robolectric.buildActivity(ImgExampleActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        choose(R.id.tv_camera_for_img_select)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertTrue(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!.endsWith(".jpg"))
    }

    @Test
    fun systemCropResultSurvivesRecreation() {
        // customCut false selects the system crop path, where the crop app writes to an output URI
        // instead of returning data.
        val start = Intent(app, ImgExampleActivity::class.java).putExtra("customCut", false)
        val controller = Robolectric.buildActivity(ImgExampleActivity::class.java, start).setup()
        screen = controller.get()
        shadowOf(app).grantPermissions(*storage)
        choose(R.id.tv_album_for_img_select)
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // the crop app writes its picture while the screen is recreated
        val out = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // Writes a 320 by 320 JPEG to the output path, as the crop app would, so the rebuilt
        // screen has a file to return.
        FileOutputStream(out).use { Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // recreate() saves state and builds a new activity and helper. Only the saved state links
        // the new helper to the earlier crop request.
        screen = controller.recreate().get()
        // Calls the helper directly with null data, as the crop app gives no result intent. The
        // helper must find the file from its restored state.
        screen.helper.onActivityResult(crop.requestCode, Activity.RESULT_OK, null)
        idle()
        assertEquals(out, screen.picked)
    }
}

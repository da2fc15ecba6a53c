/*
 * Scans a barcode or QR code from the live camera and returns its raw value to the calling
 * activity as the "scanned_barcode" extra with RESULT_OK. onCreate builds one Firebase ML barcode
 * detector and attaches a frame processor to the CameraView. The detector is kept in
 * barcodeDetector so onDestroy can close it. Each frame is turned into a JPEG, decoded, rotated
 * and cropped to the part under the ScannerOverlay's scanner frame before detection. The first
 * barcode found finishes the activity, while the home button or a denied camera permission leave
 * without setResult being called.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.barcode

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.ViewIds
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import timber.log.Timber

class ScannerActivity : AppCompatActivity() {

    companion object {

    }

    /**
     * Held only so onDestroy can close it; the frame processor uses the local detector captured in
     * onCreate.
     */
    private var barcodeDetector: FirebaseVisionBarcodeDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds2.activityScanner)

        // Binding the camera to this activity's lifecycle lets CameraView open and close the
        // camera along with the activity.
        findViewById<CameraView>(ViewIds.camera).setLifecycleOwner(this)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // The toolbar title comes from the launching intent's "Scanner title" extra; when that
        // extra is absent the title is null.
        supportActionBar?.title = intent.getStringExtra("Scanner title")

        // Detection is limited to these ten formats; any other symbology in view is not reported.
        val options = FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(
                        FirebaseVisionBarcode.FORMAT_CODABAR,
                        FirebaseVisionBarcode.FORMAT_CODE_39,
                        FirebaseVisionBarcode.FORMAT_CODE_93,
                        FirebaseVisionBarcode.FORMAT_CODE_128,
                        FirebaseVisionBarcode.FORMAT_EAN_8,
                        FirebaseVisionBarcode.FORMAT_EAN_13,
                        FirebaseVisionBarcode.FORMAT_ITF,
                        FirebaseVisionBarcode.FORMAT_UPC_A,
                        FirebaseVisionBarcode.FORMAT_UPC_E,
                        FirebaseVisionBarcode.FORMAT_QR_CODE)
                .build()
        val detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options)
        barcodeDetector = detector

        findViewById<CameraView>(ViewIds.camera).setUseDeviceOrientation(false)
        // Frames arriving while one is still being decoded are skipped
        var isProcessing = false
        findViewById<CameraView>(ViewIds.camera).addFrameProcessor(object: FrameProcessor {
            override fun process(frame: Frame) {
                if (isProcessing) {
                    return
                }
                isProcessing = true
                try {
                    // The frame bytes are read as NV21 YUV data of the frame's width and height,
                    // and compressToJpeg re-encodes the whole frame at quality 50 so BitmapFactory
                    // can decode it into a Bitmap.
                    val data = frame.getData<ByteArray>()
                    val yuvImage = YuvImage(data, ImageFormat.NV21, frame.size.width, frame.size.height, null)
                    val out = ByteArrayOutputStream()
                    yuvImage.compressToJpeg(Rect(0, 0, frame.size.width, frame.size.height), 50, out)
                    val imageBytes = out.toByteArray()
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    val matrix = Matrix()
                    // Rotating by frame.rotation degrees puts the bitmap in the orientation the
                    // crop below measures against; createBitmap applies the matrix with filtering.
                    matrix.postRotate(frame.rotation.toFloat())
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                            bitmap.height, matrix, true)

                    // Crop the centre of the frame to the area shown inside the scanner frame
                    val ration = findViewById<CameraView>(ViewIds.camera).width.toFloat() / findViewById<ScannerOverlay>(ViewIds.scannerOverlay).getScannerFrameWidth().toFloat()
                    // ration is the camera view width over the scanner frame width, and dividing
                    // the bitmap width by it gives the frame's share of the bitmap. Example: view
                    // 1080 wide, scanner frame 540x270, bitmap 720x1280 gives ration 2,
                    // widthCropped 360, heightCropped 180, leftPos 180 and yTopPos 550.
                    val widthCropped = rotatedBitmap.width.toFloat() / ration
                    // The height keeps the scanner frame's own width-to-height ratio instead of
                    // scaling by the view height.
                    val heightCropped = widthCropped / (findViewById<ScannerOverlay>(ViewIds.scannerOverlay).getScannerFrameWidth().toFloat() / findViewById<ScannerOverlay>(ViewIds.scannerOverlay).getScannerFrameHeight().toFloat())
                    // The crop is centred in the bitmap, matching a scanner frame centred in the
                    // camera view; positions and sizes are rounded to whole pixels.
                    val leftPos = rotatedBitmap.width.toFloat() / 2 - widthCropped / 2
                    val yTopPos = rotatedBitmap.height.toFloat() / 2 - heightCropped / 2
                    val cropped = Bitmap.createBitmap(rotatedBitmap, leftPos.roundToInt(), yTopPos.roundToInt(), widthCropped.roundToInt(), heightCropped.roundToInt())

                    val visionImage = FirebaseVisionImage.fromBitmap(cropped)
                    val qrCodeTasks = detector.detectInImage(visionImage)

                    // Tasks.await blocks the processor's thread until detection completes and
                    // throws if the task failed, which the catch below logs.
                    val result = Tasks.await(qrCodeTasks)
                    // Only the first detected barcode is returned; when none is found the frame is
                    // dropped and a later frame is tried.
                    result.firstOrNull()?.run {
                        val resultIntent = Intent()
                        resultIntent.putExtra("scanned_barcode", this.rawValue)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                } catch (e: Exception) {
                    // Any failure in conversion, cropping or detection is only logged, so scanning
                    // goes on with later frames.
                    Timber.e(e)
                } finally {
                    // Cleared in every case so the next arriving frame is processed again.
                    isProcessing = false
                }
            }
        })
    }

    override fun onDestroy() {
        // A failure while closing is only logged, so destruction still reaches super.onDestroy.
        try {
            barcodeDetector?.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
        barcodeDetector = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button finishes the activity, and the item is still passed on to the
        // superclass.
        when(item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; an empty result array, as when the request is
        // interrupted, leaves the screen open.
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            onBackPressed()
        }
    }
}

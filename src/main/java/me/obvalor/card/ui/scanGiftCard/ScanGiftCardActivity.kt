/*
 * Captures a photo of a gift card, crops it to the frame drawn by the scanner overlay, runs
 * on-device text recognition on the crop and passes the recognized text (or an empty string on
 * failure) to the view model. The view model's LiveData streams then drive the screen: error text,
 * the error screen, the two shot icons, the loading dialog, the result lists, or an immediate
 * return of the selection. When results come back as lists, the user picks one value per category.
 * Done is enabled only once every list that is shown has a selection. The chosen values are copied
 * into viewModel.selection and returned with RESULT_OK under "scan_card_select".
 */
package me.obvalor.card.ui.scanGiftCard

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import java.io.IOException
import kotlinx.android.synthetic.main.activity_scan_gift_card.*
import me.obvalor.R
import me.obvalor.core.LoadingDialog
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.ScanCardData
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class ScanGiftCardActivity : AppCompatActivity() {

    private val loadingDialog by lazy {
        LoadingDialog(this@ScanGiftCardActivity)
    }
    /**
     * The view model is built with the GiftCardOptions from the "gift_card_option" extra, which
     * may be null when the extra is missing.
     */
    private val viewModel: ScanGiftCardViewModel by viewModel {
        parametersOf(intent.getSerializableExtra("gift_card_option") as GiftCardOptions?)
    }

    /**
     * Stays null until onCreateOptionsMenu runs, so every use goes through a safe call and is
     * skipped before the menu exists.
     */
    private var doneMenuItem: MenuItem? = null
    private var flashMenuItem: MenuItem? = null

    /**
     * An adapter stays null when its category had no candidates, and updateDoneState counts a null
     * adapter as already satisfied.
     */
    private var numberAdapter: ScanCardAdapter? = null
    private var pinAdapter: ScanCardAdapter? = null
    private var upcAdapter: ScanCardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_gift_card)
        setSupportActionBar(toolbar)
        applyLabels()
        setupCamera()

        // The loading dialog is shown before capture; the picture itself arrives in the
        // CameraListener set up in setupCamera.
        shot.onClick { viewModel.showLoading();camera.takePicture() }
        // Leaves the error screen and shows the overlay again so the user can take a new picture.
        again.onClick {
            error_view.visibility = View.GONE
            scanner_overlay.visibility = View.VISIBLE
        }

        viewModel.scanError.observe(this, Observer {
            setErrorTextVisible(it)
        })
        viewModel.resetEvent.observe(this, Observer {
            showError()
        })
        viewModel.scanEvent.observe(this, Observer {
            updateScanIcon()
        })
        viewModel.multipleResults.observe(this, Observer {
            showResult(it)
        })
        viewModel.loading.observe(this, Observer { loading ->
            if (loading) loadingDialog.show() else loadingDialog.hide() })
        // On this event the current selection is returned directly, without the user pressing
        // Done.
        viewModel.fillFormEvent.observe(
            this,
            Observer { sendResult() })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scan_gift_card, menu)

        flashMenuItem = menu?.findItem(R.id.action_flash)
        doneMenuItem = menu?.findItem(R.id.action_done)
        doneMenuItem?.title = "actions.done".getLabel

        // Done starts disabled until the result lists give it a reason to be enabled.
        setDoneEnabled(false)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {

            android.R.id.home -> finish()

            R.id.action_flash -> {
                // Toggles only between ON and OFF, so any other flash mode switches to ON. The
                // icon is then chosen from the new mode.
                camera.flash = if (camera.flash == Flash.ON) {
                    Flash.OFF
                } else {
                    Flash.ON
                }

                flashMenuItem?.icon =
                        ContextCompat.getDrawable(
                            this,
                            if (camera.flash == Flash.ON) R.drawable.ic_flash_on
                            else R.drawable.ic_flash_off
                        )
            }

            R.id.action_done -> confirmSelection()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; if it was denied, the screen is left through
        // onBackPressed.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            onBackPressed()
        }
    }

    /**
     * For example, a number list with a selection, no PIN list (null adapter) and a UPC list
     * without a selection gives true, true, false, so Done stays disabled.
     */
    private fun updateDoneState() {
        val numberSelected = numberAdapter == null || numberAdapter?.getSelectedCode() != null
        val pinSelected = pinAdapter == null || pinAdapter?.getSelectedCode() != null
        val upcSelected = upcAdapter == null || upcAdapter?.getSelectedCode() != null
        setDoneEnabled(numberSelected && pinSelected && upcSelected)
    }

    private fun updateScanIcon() {
        // A count of exactly one marks the first shot as done; any other count marks the second
        // shot.
        if (viewModel.scannedTexts.size == 1) {
            iv_result_registration.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shot_done))
        } else {
            iv_result_reading.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shot_done))
        }
    }

    private fun confirmSelection() {

        // Only non-null selections are written, so a category with no adapter or no pick keeps the
        // value selection already held.
        numberAdapter?.getSelectedCode()?.let {
            viewModel.selection.cardNumber = it
        }
        pinAdapter?.getSelectedCode()?.let {
            viewModel.selection.cardPin = it
        }
        upcAdapter?.getSelectedCode()?.let {
            viewModel.selection.cardUpc = it
        }

        sendResult()
    }

    private fun sendResult() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("scan_card_select", viewModel.selection)
        )
        finish()
    }

    /**
     * Switches from the camera layout to the result layout and swaps the flash item for Done.
     */
    private fun showResult(item: ScanCardData) {
        container_camera.visibility = View.GONE
        container_result.visibility = View.VISIBLE
        flashMenuItem?.isVisible = false
        doneMenuItem?.isVisible = true

        supportActionBar?.title = "ocr.scan.result.title".getLabel

        setupRecycler(item.cardNumbers, list_card_numbers, ScanType.NUMBER)
        setupRecycler(item.cardPins, list_card_pins, ScanType.PIN)
        setupRecycler(item.cardUpcs, list_card_upcs, ScanType.UPC)
        updateDoneState()
    }

    private fun setupCamera() {
        camera.setLifecycleOwner(this)
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // Hides the error text left over from an earlier shot before the new picture is
                // processed.
                setErrorTextVisible(false)
                super.onPictureTaken(result)
                result.toBitmap(object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            // crop the picture to the part framed by the overlay
                            val horizontalScanRatio =
                                    (scanner_overlay.getScannerFrameWidth().toDouble()) / (scanner_overlay.width.toDouble())
                            val verticalScanRatio =
                                    (scanner_overlay.getScannerFrameHeight().toDouble()) / (scanner_overlay.height.toDouble())
                            val pixelLeft = (bitmap.width * horizontalScanRatio).toInt()
                            val pixelTop = (bitmap.height * verticalScanRatio).toInt()
                            val cropped = Bitmap.createBitmap(
                                bitmap,
                                (bitmap.width - pixelLeft) / 2,
                                (bitmap.height - pixelTop) / 2,
                                pixelLeft,
                                pixelTop
                            )

                            try {

                                val image = FirebaseVisionImage.fromBitmap(cropped)

                                val detector = FirebaseVision.getInstance().onDeviceTextRecognizer

                                // A recognition failure is reported as an empty string, just like
                                // a missing bitmap. The detector is closed on completion, after
                                // either outcome.
                                detector.processImage(image)
                                    .addOnSuccessListener { viewModel.onTextScanned(it.text) }
                                    .addOnFailureListener { viewModel.onTextScanned("") }
                                    .addOnCompleteListener { detector.close() }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        } else viewModel.onTextScanned("")
                    }
                })
            }
        })

    }

    /**
     * Marks both shot icons as failed and hides both the overlay and the results, so only the
     * error view with its retry button stays visible.
     */
    private fun showError() {
        iv_result_registration.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shot_error))
        iv_result_reading.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shot_error))

        scanner_overlay.visibility = View.GONE
        container_result.visibility = View.GONE
        error_view.visibility = View.VISIBLE
    }

    /**
     * An empty list leaves the recycler and its title as the layout set them, and that category's
     * adapter stays null. A single candidate is preselected; with several, none is selected, so
     * the user must choose. Each adapter calls updateDoneState when its selection changes.
     */
    private fun setupRecycler(items: List<String>, recyclerView: RecyclerView, type: ScanType) {
        if (items.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            val data = mutableListOf<ScanModel>()
            if (items.size == 1) {
                data.add(ScanModel(items[0], true))
            } else {
                items.forEach {
                    data.add(ScanModel(it, false))
                }
            }
            when (type) {
                ScanType.NUMBER -> {
                    title_card_numbers.visibility = View.VISIBLE
                    numberAdapter = ScanCardAdapter {
                        updateDoneState()
                    }
                    numberAdapter!!.setItems(data)
                    recyclerView.adapter = numberAdapter
                }
                ScanType.PIN -> {
                    title_card_pins.visibility = View.VISIBLE
                    pinAdapter = ScanCardAdapter {
                        updateDoneState()
                    }
                    pinAdapter!!.setItems(data)
                    recyclerView.adapter = pinAdapter
                }
                ScanType.UPC -> {
                    title_card_upcs.visibility = View.VISIBLE
                    upcAdapter = ScanCardAdapter {
                        updateDoneState()
                    }
                    upcAdapter!!.setItems(data)
                    recyclerView.adapter = upcAdapter
                }
            }
            val divider = ContextCompat.getDrawable(this, R.drawable.divider)
            if (divider != null) {
                val itemDecoration = DividerItemDecoration(
                    this,
                    DividerItemDecoration.VERTICAL
                )
                itemDecoration.setDrawable(divider)
                recyclerView.addItemDecoration(itemDecoration)
            }
        }
    }

    /**
     * The title is wrapped in a span and tinted with the enabled or disabled color, so the text
     * shows the state. With no menu item yet, the span covers an empty string and nothing is set.
     */
    private fun setDoneEnabled(isEnable: Boolean) {
        doneMenuItem?.isEnabled = isEnable
        val s = SpannableString(doneMenuItem?.title ?: "")
        @ColorInt val color = ContextCompat.getColor(
            this,
            if (isEnable) R.color.menu_item_enabled else R.color.menu_item_disabled
        )
        s.setSpan(ForegroundColorSpan(color), 0, s.length, 0)
        doneMenuItem?.title = s
    }

    private fun applyLabels() {
        supportActionBar?.title = "ocr.scan.title".getLabel

        tv_take_photos_title.text = "ocr.scan.match".getLabel
        tv_first_shot.text = "ocr.scan.result1".getLabel
        tv_second_shot.text = "ocr.scan.result2".getLabel
        scan_error_text.text = "ocr.scan.no_match".getLabel
        tv_detect_error.text = "ocr.scan.no_matchall.title".getLabel
        again.text = "ocr.scan.no_matchall.button".getLabel
        tv_choose_correct_matches.text = "ocr.scan.result.description".getLabel

        // Reads the same extra the view model received; when it is null, the category titles keep
        // their layout text.
        val giftCardOptions = intent.getSerializableExtra("gift_card_option") as GiftCardOptions?

        giftCardOptions?.let {
            title_card_numbers.text = it.labelNumber
            title_card_pins.text = it.labelPin
            title_card_upcs.text = it.upcLabel
        }
    }

    private fun setErrorTextVisible(isShow: Boolean) {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so the views around it
        // do not shift when it toggles.
        scan_error_text.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    companion object

}

// Stands in for the Kotlin Android Extensions synthetic view accessors of layout activity_scan_gift_card:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.activity_scan_gift_card

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import me.obvalor.R
import me.obvalor.card.ui.scanGiftCard.ScannerGiftCardOverlay

/**
 * Each read calls findViewById again, while the plugin's accessors cache each found view per
 * activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.camera: CameraView get() = findViewById(R.id.camera)
val Activity.scanner_overlay: ScannerGiftCardOverlay get() = findViewById(R.id.scanner_overlay)
val Activity.shot: View get() = findViewById(R.id.shot)
val Activity.error_view: View get() = findViewById(R.id.error_view)
val Activity.container_camera: View get() = findViewById(R.id.container_camera)
val Activity.container_result: View get() = findViewById(R.id.container_result)
val Activity.iv_result_registration: ImageView get() = findViewById(R.id.iv_result_registration)
val Activity.iv_result_reading: ImageView get() = findViewById(R.id.iv_result_reading)
val Activity.list_card_numbers: RecyclerView get() = findViewById(R.id.list_card_numbers)
val Activity.list_card_pins: RecyclerView get() = findViewById(R.id.list_card_pins)
val Activity.list_card_upcs: RecyclerView get() = findViewById(R.id.list_card_upcs)
val Activity.again: TextView get() = findViewById(R.id.again)
val Activity.title_card_numbers: TextView get() = findViewById(R.id.title_card_numbers)
val Activity.title_card_pins: TextView get() = findViewById(R.id.title_card_pins)
val Activity.title_card_upcs: TextView get() = findViewById(R.id.title_card_upcs)
val Activity.tv_take_photos_title: TextView get() = findViewById(R.id.tv_take_photos_title)
val Activity.tv_first_shot: TextView get() = findViewById(R.id.tv_first_shot)
val Activity.tv_second_shot: TextView get() = findViewById(R.id.tv_second_shot)
val Activity.scan_error_text: TextView get() = findViewById(R.id.scan_error_text)
val Activity.tv_detect_error: TextView get() = findViewById(R.id.tv_detect_error)
val Activity.tv_choose_correct_matches: TextView get() = findViewById(R.id.tv_choose_correct_matches)

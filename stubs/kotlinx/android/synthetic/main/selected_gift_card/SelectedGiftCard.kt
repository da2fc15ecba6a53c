// Stands in for the Kotlin Android Extensions synthetic view accessors of layout selected_gift_card:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.selected_gift_card

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R
import me.obvalor.core.view.CutCopyPasteEditText

/**
 * Each access looks the view up again, and requireView throws while the fragment has no view. The
 * generated accessors differ: inside the fragment they cache every view and give null when there
 * is no view.
 */
val Fragment.tvCardNumber: TextView get() = requireView().findViewById(R.id.tvCardNumber)
val Fragment.tvPin: TextView get() = requireView().findViewById(R.id.tvPin)
val Fragment.upc_label: TextView get() = requireView().findViewById(R.id.upc_label)
val Fragment.gift_card_selected_tv: TextView get() = requireView().findViewById(R.id.gift_card_selected_tv)
val Fragment.card_number: EditText get() = requireView().findViewById(R.id.card_number)
val Fragment.pin: EditText get() = requireView().findViewById(R.id.pin)
val Fragment.upc: EditText get() = requireView().findViewById(R.id.upc)
val Fragment.email: CutCopyPasteEditText get() = requireView().findViewById(R.id.email)
val Fragment.pin_layout: View get() = requireView().findViewById(R.id.pin_layout)
val Fragment.upc_layout: View get() = requireView().findViewById(R.id.upc_layout)
val Fragment.checked_front: View get() = requireView().findViewById(R.id.checked_front)
val Fragment.checked_back: View get() = requireView().findViewById(R.id.checked_back)
val Fragment.checked_receipt: View get() = requireView().findViewById(R.id.checked_receipt)
val Fragment.confirm_btn: View get() = requireView().findViewById(R.id.confirm_btn)
val Fragment.upload_picture_of_receipt_btn: View get() = requireView().findViewById(R.id.upload_picture_of_receipt_btn)
val Fragment.upload_front_of_card_btn: View get() = requireView().findViewById(R.id.upload_front_of_card_btn)
val Fragment.upload_back_of_card_btn: View get() = requireView().findViewById(R.id.upload_back_of_card_btn)
val Fragment.imageGiftCard: SimpleDraweeView get() = requireView().findViewById(R.id.imageGiftCard)

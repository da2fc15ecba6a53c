// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_requesting_selected_gift_card:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_requesting_selected_gift_card

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R

/**
 * These search the fragment's view on every read and throw when it has none; the plugin's
 * accessors cache found views and return null without a view.
 */
val Fragment.confirm: TextView get() = requireView().findViewById(R.id.confirm)
val Fragment.tvCardNumber: TextView get() = requireView().findViewById(R.id.tvCardNumber)
val Fragment.tvPin: TextView get() = requireView().findViewById(R.id.tvPin)
val Fragment.upc_label: TextView get() = requireView().findViewById(R.id.upc_label)
val Fragment.gift_card_selected_tv: TextView get() = requireView().findViewById(R.id.gift_card_selected_tv)
val Fragment.card_number: EditText get() = requireView().findViewById(R.id.card_number)
val Fragment.pin: EditText get() = requireView().findViewById(R.id.pin)
val Fragment.upc: EditText get() = requireView().findViewById(R.id.upc)
val Fragment.upc_layout: View get() = requireView().findViewById(R.id.upc_layout)
val Fragment.pin_layout: View get() = requireView().findViewById(R.id.pin_layout)
val Fragment.bottom_margin: View get() = requireView().findViewById(R.id.bottom_margin)
val Fragment.ic_scan_gift_card: ImageView get() = requireView().findViewById(R.id.ic_scan_gift_card)
val Fragment.giftCardImage: SimpleDraweeView get() = requireView().findViewById(R.id.giftCardImage)

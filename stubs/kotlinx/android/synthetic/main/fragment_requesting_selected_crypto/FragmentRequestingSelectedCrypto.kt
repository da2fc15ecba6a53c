// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_requesting_selected_crypto:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_requesting_selected_crypto

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R

/**
 * With no fragment view these throw from requireView, while the plugin's accessors return null;
 * nothing is cached between reads.
 */
val Fragment.wallet_address_name_tv: TextView get() = requireView().findViewById(R.id.wallet_address_name_tv)
val Fragment.amount_to_send_label: TextView get() = requireView().findViewById(R.id.amount_to_send_label)
val Fragment.wallet_address_crypto: TextView get() = requireView().findViewById(R.id.wallet_address_crypto)
val Fragment.notes: TextView get() = requireView().findViewById(R.id.notes)
val Fragment.amount_to_send: TextView get() = requireView().findViewById(R.id.amount_to_send)
val Fragment.coin_type: TextView get() = requireView().findViewById(R.id.coin_type)
val Fragment.coin_image: SimpleDraweeView get() = requireView().findViewById(R.id.coin_image)
val Fragment.qr_code: ImageView get() = requireView().findViewById(R.id.qr_code)
val Fragment.copy: View get() = requireView().findViewById(R.id.copy)
val Fragment.copy_amount: View get() = requireView().findViewById(R.id.copy_amount)
val Fragment.share: View get() = requireView().findViewById(R.id.share)

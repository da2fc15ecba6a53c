// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_gift_pay:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_gift_pay

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R

/**
 * When the fragment has no view, requireView makes these accessors throw, whereas the plugin's
 * accessors return null. The plugin also caches each found view; these look it up on every read.
 */
val Fragment.username_tv: TextView get() = requireView().findViewById(R.id.username_tv)
val Fragment.scan_qr: TextView get() = requireView().findViewById(R.id.scan_qr)
val Fragment.name_btn_links_tv: TextView get() = requireView().findViewById(R.id.name_btn_links_tv)
val Fragment.name_btn_request_tv: TextView get() = requireView().findViewById(R.id.name_btn_request_tv)
val Fragment.name_btn_send_tv: TextView get() = requireView().findViewById(R.id.name_btn_send_tv)
val Fragment.name_btn_load_tv: TextView get() = requireView().findViewById(R.id.name_btn_load_tv)
val Fragment.name_btn_accept_tv: TextView get() = requireView().findViewById(R.id.name_btn_accept_tv)
val Fragment.name_btn_pay_website_tv: TextView get() = requireView().findViewById(R.id.name_btn_pay_website_tv)
val Fragment.deposit_bonus: TextView get() = requireView().findViewById(R.id.deposit_bonus)
val Fragment.payment_links: View get() = requireView().findViewById(R.id.payment_links)
val Fragment.load_balance: View get() = requireView().findViewById(R.id.load_balance)
val Fragment.accept_payment: View get() = requireView().findViewById(R.id.accept_payment)
val Fragment.send_payment: View get() = requireView().findViewById(R.id.send_payment)
val Fragment.request_payment: View get() = requireView().findViewById(R.id.request_payment)
val Fragment.set_username: View get() = requireView().findViewById(R.id.set_username)
val Fragment.pay_a_website: View get() = requireView().findViewById(R.id.pay_a_website)

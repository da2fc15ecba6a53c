// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_payment_links:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_payment_links

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import me.obvalor.R
import me.obvalor.core.view.DescriptionView
import me.obvalor.core.view.SameItemReselectableSpinner

/**
 * Every read here looks the view up afresh, and with no fragment view requireView throws, whereas
 * the plugin caches found views and yields null when there is no view.
 */
val Fragment.description_view: DescriptionView get() = requireView().findViewById(R.id.description_view)
val Fragment.add_link_btn: View get() = requireView().findViewById(R.id.add_link_btn)
val Fragment.share_link_btn: View get() = requireView().findViewById(R.id.share_link_btn)
val Fragment.dropdown_spinner_btn: View get() = requireView().findViewById(R.id.dropdown_spinner_btn)
val Fragment.payment_link_spinner: SameItemReselectableSpinner get() = requireView().findViewById(R.id.payment_link_spinner)
val Fragment.amount_et: TextInputLayout get() = requireView().findViewById(R.id.amount_et)
val Fragment.input_amount: EditText get() = requireView().findViewById(R.id.input_amount)
val Fragment.switch_amount: CompoundButton get() = requireView().findViewById(R.id.switch_amount)
val Fragment.amountTv: TextView get() = requireView().findViewById(R.id.amountTv)
val Fragment.paymentLink: TextView get() = requireView().findViewById(R.id.paymentLink)
val Fragment.requestSpecifyTv: TextView get() = requireView().findViewById(R.id.requestSpecifyTv)

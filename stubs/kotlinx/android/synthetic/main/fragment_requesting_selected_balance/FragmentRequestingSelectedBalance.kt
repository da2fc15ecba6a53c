// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_requesting_selected_balance:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_requesting_selected_balance

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R

val Fragment.nameObvaLorBalance: TextView get() = requireView().findViewById(R.id.nameObvaLorBalance)
val Fragment.nameAmount: TextView get() = requireView().findViewById(R.id.nameAmount)
val Fragment.confirm: TextView get() = requireView().findViewById(R.id.confirm)
val Fragment.amount: EditText get() = requireView().findViewById(R.id.amount)
val Fragment.balance: TextView get() = requireView().findViewById(R.id.balance)
val Fragment.bottom_margin: View get() = requireView().findViewById(R.id.bottom_margin)

// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_set_password.
package kotlinx.android.synthetic.main.fragment_set_password

import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R
import me.obvalor.custom.Input

val Fragment.enter_password: TextView get() = requireView().findViewById(R.id.enter_password)
val Fragment.new_password: Input get() = requireView().findViewById(R.id.new_password)
val Fragment.password_confirm: Input get() = requireView().findViewById(R.id.password_confirm)

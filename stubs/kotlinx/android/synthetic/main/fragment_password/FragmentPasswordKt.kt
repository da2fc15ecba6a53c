// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_password
// (kotlinx.android.synthetic.main.fragment_password), which Kotlin 2 no longer generates: only the names
// that PasswordFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_password

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R
import me.obvalor.core.view.PasswordLayout

val Fragment.currentPasswordEt: PasswordLayout
    get() = requireView().findViewById(R.id.currentPasswordEt)

val Fragment.newPasswordEt: PasswordLayout
    get() = requireView().findViewById(R.id.newPasswordEt)

val Fragment.repeatPasswordEt: PasswordLayout
    get() = requireView().findViewById(R.id.repeatPasswordEt)

val Fragment.outer_layout: LinearLayout
    get() = requireView().findViewById(R.id.outer_layout)

val Fragment.changePasswordTv: TextView
    get() = requireView().findViewById(R.id.changePasswordTv)

val Fragment.nameCurrentPasswordTv: TextView
    get() = requireView().findViewById(R.id.nameCurrentPasswordTv)

val Fragment.nameNewPasswordTv: TextView
    get() = requireView().findViewById(R.id.nameNewPasswordTv)

val Fragment.nameRepeatTv: TextView
    get() = requireView().findViewById(R.id.nameRepeatTv)

val Fragment.noteTv: TextView
    get() = requireView().findViewById(R.id.noteTv)

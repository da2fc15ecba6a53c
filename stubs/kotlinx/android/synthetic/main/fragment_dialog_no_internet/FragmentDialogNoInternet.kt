// Stands in for the Kotlin Android Extensions synthetic accessors of layout "fragment_dialog_no_internet".
package kotlinx.android.synthetic.main.fragment_dialog_no_internet

import android.widget.Button
import androidx.fragment.app.Fragment
import me.obvalor.R

val Fragment.try_again: Button get() = requireView().findViewById(R.id.try_again)

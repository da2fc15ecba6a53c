// Stands in for the Kotlin Android Extensions synthetic accessors of layout ask_dialog (Fragment receiver).
package kotlinx.android.synthetic.main.ask_dialog

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R

val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.descriptionTv: TextView get() = requireView().findViewById(R.id.descriptionTv)
val Fragment.yes: Button get() = requireView().findViewById(R.id.yes)
val Fragment.no: Button get() = requireView().findViewById(R.id.no)

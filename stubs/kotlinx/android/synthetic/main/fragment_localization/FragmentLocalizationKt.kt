// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_localization
// (kotlinx.android.synthetic.main.fragment_localization), which Kotlin 2 no longer generates: only the names
// that LocalizationFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_localization

import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R

val Fragment.locale_sp: Spinner
    get() = requireView().findViewById(R.id.locale_sp)

val Fragment.date_format_sp: Spinner
    get() = requireView().findViewById(R.id.date_format_sp)

val Fragment.timezone_sp: Spinner
    get() = requireView().findViewById(R.id.timezone_sp)

val Fragment.locale_tv: TextView
    get() = requireView().findViewById(R.id.locale_tv)

val Fragment.date_format_tv: TextView
    get() = requireView().findViewById(R.id.date_format_tv)

val Fragment.timezone_tv: TextView
    get() = requireView().findViewById(R.id.timezone_tv)

val Fragment.save_bt: Button
    get() = requireView().findViewById(R.id.save_bt)

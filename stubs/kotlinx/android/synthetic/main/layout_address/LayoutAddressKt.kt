// Stands in for the Kotlin Android Extensions synthetic view accessors of layout layout_address
// (kotlinx.android.synthetic.main.layout_address), which Kotlin 2 no longer generates: only the names
// that AddressFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.layout_address

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hbb20.CountryCodePicker
import me.obvalor.R

/**
 * Each access looks the view up again, and requireView throws while the fragment has no view. The
 * generated accessors differ: inside the fragment they cache every view and give null when there
 * is no view.
 */
val Fragment.country_picker: CountryCodePicker
    get() = requireView().findViewById(R.id.country_picker)

val Fragment.country_et: EditText
    get() = requireView().findViewById(R.id.country_et)

val Fragment.address_et: EditText
    get() = requireView().findViewById(R.id.address_et)

val Fragment.address2_et: EditText
    get() = requireView().findViewById(R.id.address2_et)

val Fragment.zip_code_et: EditText
    get() = requireView().findViewById(R.id.zip_code_et)

val Fragment.state_et: EditText
    get() = requireView().findViewById(R.id.state_et)

val Fragment.city_et: EditText
    get() = requireView().findViewById(R.id.city_et)

val Fragment.dropdown_countries: ImageView
    get() = requireView().findViewById(R.id.dropdown_countries)

val Fragment.nameAddress: TextView
    get() = requireView().findViewById(R.id.nameAddress)

val Fragment.nameAddress2: TextView
    get() = requireView().findViewById(R.id.nameAddress2)

val Fragment.nameZipCode: TextView
    get() = requireView().findViewById(R.id.nameZipCode)

val Fragment.nameCountry: TextView
    get() = requireView().findViewById(R.id.nameCountry)

val Fragment.nameState: TextView
    get() = requireView().findViewById(R.id.nameState)

val Fragment.nameCity: TextView
    get() = requireView().findViewById(R.id.nameCity)

val Fragment.save_address: Button
    get() = requireView().findViewById(R.id.save_address)

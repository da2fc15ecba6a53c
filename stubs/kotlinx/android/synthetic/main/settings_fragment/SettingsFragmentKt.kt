// Stands in for the Kotlin Android Extensions synthetic view accessors of layout settings_fragment
// (kotlinx.android.synthetic.main.settings_fragment), which Kotlin 2 no longer generates: only the names
// that SettingsFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.settings_fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R

/**
 * Each access looks the view up again, and requireView throws while the fragment has no view. The
 * generated accessors differ: inside the fragment they cache every view and give null when there
 * is no view.
 */
val Fragment.help_support_list: RecyclerView
    get() = requireView().findViewById(R.id.help_support_list)

val Fragment.help_support_arrow: ImageView
    get() = requireView().findViewById(R.id.help_support_arrow)

val Fragment.phone_status_im: ImageView
    get() = requireView().findViewById(R.id.phone_status_im)

val Fragment.email_status_im: ImageView
    get() = requireView().findViewById(R.id.email_status_im)

val Fragment.address_status_im: ImageView
    get() = requireView().findViewById(R.id.address_status_im)

val Fragment.verify_status: ImageView
    get() = requireView().findViewById(R.id.verify_status)

val Fragment.pincode_status: ImageView
    get() = requireView().findViewById(R.id.pincode_status)

val Fragment.phone_layout: LinearLayout
    get() = requireView().findViewById(R.id.phone_layout)

val Fragment.address_layout: LinearLayout
    get() = requireView().findViewById(R.id.address_layout)

val Fragment.email_layout: LinearLayout
    get() = requireView().findViewById(R.id.email_layout)

val Fragment.password_layout: LinearLayout
    get() = requireView().findViewById(R.id.password_layout)

val Fragment.fee_settings: LinearLayout
    get() = requireView().findViewById(R.id.fee_settings)

val Fragment.pincode_layout: LinearLayout
    get() = requireView().findViewById(R.id.pincode_layout)

val Fragment.pincode_face_or_touch_id_layout: LinearLayout
    get() = requireView().findViewById(R.id.pincode_face_or_touch_id_layout)

val Fragment.lang_time_layout: LinearLayout
    get() = requireView().findViewById(R.id.lang_time_layout)

val Fragment.help_support_layout: LinearLayout
    get() = requireView().findViewById(R.id.help_support_layout)

val Fragment.verify_layout: LinearLayout
    get() = requireView().findViewById(R.id.verify_layout)

val Fragment.logout: LinearLayout
    get() = requireView().findViewById(R.id.logout)

val Fragment.pincode_face_or_touch_id_switch: SwitchCompat
    get() = requireView().findViewById(R.id.pincode_face_or_touch_id_switch)

val Fragment.phone_tv: TextView
    get() = requireView().findViewById(R.id.phone_tv)

val Fragment.fee_settings_tv: TextView
    get() = requireView().findViewById(R.id.fee_settings_tv)

val Fragment.email_tv: TextView
    get() = requireView().findViewById(R.id.email_tv)

val Fragment.address_tv: TextView
    get() = requireView().findViewById(R.id.address_tv)

val Fragment.password_tv: TextView
    get() = requireView().findViewById(R.id.password_tv)

val Fragment.verify_tv: TextView
    get() = requireView().findViewById(R.id.verify_tv)

val Fragment.pincode_tv: TextView
    get() = requireView().findViewById(R.id.pincode_tv)

val Fragment.pincode_face_or_touch_id_tv: TextView
    get() = requireView().findViewById(R.id.pincode_face_or_touch_id_tv)

val Fragment.lang_time_tv: TextView
    get() = requireView().findViewById(R.id.lang_time_tv)

val Fragment.help_support_tv: TextView
    get() = requireView().findViewById(R.id.help_support_tv)

val Fragment.logout_tv: TextView
    get() = requireView().findViewById(R.id.logout_tv)

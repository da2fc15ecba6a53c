// Stands in for the Kotlin Android Extensions synthetic accessors of layout fragment_withdrawal_fields.
package kotlinx.android.synthetic.main.fragment_withdrawal_fields

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.core.view.DescriptionView

/**
 * Reading these before or after the fragment has a view throws, unlike the plugin, which returns
 * null; views are not cached.
 */
val Fragment.relativeLayout: RelativeLayout get() = requireView().findViewById(R.id.relativeLayout)
val Fragment.nested_scroll_container: NestedScrollView get() = requireView().findViewById(R.id.nested_scroll_container)
val Fragment.confirm_btn: Button get() = requireView().findViewById(R.id.confirm_btn)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
val Fragment.description: DescriptionView get() = requireView().findViewById(R.id.description)
val Fragment.set_address_tv: TextView get() = requireView().findViewById(R.id.set_address_tv)
val Fragment.balance_layout: LinearLayout get() = requireView().findViewById(R.id.balance_layout)
val Fragment.pin_image: ImageView get() = requireView().findViewById(R.id.pin_image)

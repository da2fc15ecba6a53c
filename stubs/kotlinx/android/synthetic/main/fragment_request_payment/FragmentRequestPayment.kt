// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_request_payment:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.fragment_request_payment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import me.obvalor.R

/**
 * Unlike the plugin, which yields null and caches views, these throw when the fragment has no view
 * and search on each read.
 */
val Fragment.tab_layout: TabLayout get() = requireView().findViewById(R.id.tab_layout)
val Fragment.view_pager: ViewPager get() = requireView().findViewById(R.id.view_pager)
val Fragment.parent_container: View get() = requireView().findViewById(R.id.parent_container)
val Fragment.nameAmount: TextView get() = requireView().findViewById(R.id.nameAmount)
val Fragment.input_link: EditText get() = requireView().findViewById(R.id.input_link)
val Fragment.nameNotes: TextView get() = requireView().findViewById(R.id.nameNotes)
val Fragment.message_et: EditText get() = requireView().findViewById(R.id.message_et)
val Fragment.counter_letters: TextView get() = requireView().findViewById(R.id.counter_letters)
val Fragment.send_btn: Button get() = requireView().findViewById(R.id.send_btn)
val Fragment.requests_bt: Button get() = requireView().findViewById(R.id.requests_bt)

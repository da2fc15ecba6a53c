// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_notifications.
package kotlinx.android.synthetic.main.fragment_notifications

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import me.obvalor.R
import me.obvalor.notifications.ui.core.LockViewPager

/**
 * Throws on a fragment without a view, where the plugin's accessors give null; no view is cached.
 */
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Fragment.viewPager: LockViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.mark: TextView get() = requireView().findViewById(R.id.mark)
val Fragment.read: TextView get() = requireView().findViewById(R.id.read)
val Fragment.delete: TextView get() = requireView().findViewById(R.id.delete)
val Fragment.unread: TextView get() = requireView().findViewById(R.id.unread)
val Fragment.progress: View get() = requireView().findViewById(R.id.progress)
val Fragment.editBar: View get() = requireView().findViewById(R.id.editBar)

// Stands in for the Kotlin Android Extensions synthetic accessors of layout fragment_withdrawal_history.
package kotlinx.android.synthetic.main.fragment_withdrawal_history

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.obvalor.R
import me.obvalor.core.view.EmptyPlaceholderView

/**
 * Throws where the plugin would return null for a fragment without a view; no view caching.
 */
val Fragment.status_label: TextView get() = requireView().findViewById(R.id.status_label)
val Fragment.status: TextView get() = requireView().findViewById(R.id.status)
val Fragment.empty_history_layout: EmptyPlaceholderView get() = requireView().findViewById(R.id.empty_history_layout)
val Fragment.error_layout: LinearLayout get() = requireView().findViewById(R.id.error_layout)
val Fragment.try_again: TextView get() = requireView().findViewById(R.id.try_again)
val Fragment.status_layout: LinearLayout get() = requireView().findViewById(R.id.status_layout)
val Fragment.filter: ImageView get() = requireView().findViewById(R.id.filter)

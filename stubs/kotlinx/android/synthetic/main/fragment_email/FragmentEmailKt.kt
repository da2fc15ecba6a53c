// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_email
// (kotlinx.android.synthetic.main.fragment_email), which Kotlin 2 no longer generates: only the names
// that EmailFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_email

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R
import me.obvalor.core.view.EmptyPlaceholderView

val Fragment.primary_email: TextView
    get() = requireView().findViewById(R.id.primary_email)

val Fragment.email_tv: TextView
    get() = requireView().findViewById(R.id.email_tv)

val Fragment.no_email_im: EmptyPlaceholderView
    get() = requireView().findViewById(R.id.no_email_im)

val Fragment.email_list_layout: LinearLayout
    get() = requireView().findViewById(R.id.email_list_layout)

val Fragment.progress_list: ProgressBar
    get() = requireView().findViewById(R.id.progress_list)

val Fragment.list: RecyclerView
    get() = requireView().findViewById(R.id.list)

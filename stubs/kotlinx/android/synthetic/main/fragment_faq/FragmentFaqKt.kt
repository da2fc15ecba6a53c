// Stands in for the Kotlin Android Extensions synthetic view accessors of layout fragment_faq
// (kotlinx.android.synthetic.main.fragment_faq), which Kotlin 2 no longer generates: only the names
// that FaqFragment imports, each a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_faq

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.R

val Fragment.recyclerView: RecyclerView
    get() = requireView().findViewById(R.id.recyclerView)

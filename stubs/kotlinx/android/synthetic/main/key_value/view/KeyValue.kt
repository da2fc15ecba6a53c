// Stands in for the Kotlin Android Extensions synthetic accessors of layout key_value (View receiver).
package kotlinx.android.synthetic.main.key_value.view

import android.view.View
import android.widget.TextView
import me.obvalor.R

val View.key: TextView get() = findViewById(R.id.key)
val View.value: TextView get() = findViewById(R.id.value)

// Stands in for the Kotlin Android Extensions synthetic accessors of layout view_description (View receiver).
package kotlinx.android.synthetic.main.view_description.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import me.obvalor.R

val View.description_space: View get() = findViewById(R.id.description_space)
val View.description_text: TextView get() = findViewById(R.id.description_text)
val View.description_hide: TextView get() = findViewById(R.id.description_hide)
val View.description_icon: ImageView get() = findViewById(R.id.description_icon)

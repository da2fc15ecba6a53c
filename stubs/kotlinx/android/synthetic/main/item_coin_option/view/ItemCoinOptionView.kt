// Stands in for the Kotlin Android Extensions synthetic view accessors of layout item_coin_option (View receiver).
package kotlinx.android.synthetic.main.item_coin_option.view

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R

val View.imageView: SimpleDraweeView get() = findViewById(R.id.imageView)
val View.title: TextView get() = findViewById(R.id.title)
val View.notes: TextView get() = findViewById(R.id.notes)

// Stands in for the Kotlin Android Extensions synthetic view accessors of layout item_balance_type (View receiver).
package kotlinx.android.synthetic.main.item_balance_type.view

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.R

val View.imageView: SimpleDraweeView get() = findViewById(R.id.imageView)

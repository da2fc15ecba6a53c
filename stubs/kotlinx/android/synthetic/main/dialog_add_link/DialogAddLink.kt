// Stands in for the Kotlin Android Extensions synthetic view accessors of layout dialog_add_link:
// each property looks its view up with findViewById.
package kotlinx.android.synthetic.main.dialog_add_link

import android.app.Dialog
import android.view.View
import android.widget.Button
import me.obvalor.R

val Dialog.save: Button get() = findViewById(R.id.save)
val Dialog.close: View get() = findViewById(R.id.close)

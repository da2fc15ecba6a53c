/*
 * Builds a bottom-sheet filter dialog whose options come from the stored configuration, and
 * reports the user's choice to a listener. During construction it inflates the layout, sets the
 * label texts, builds a FilterBottomSheetAdapter from the config and the filter type, and wires
 * the buttons. Apply passes the adapter's selected status and type to the listener, then closes
 * the dialog. The exit icon only closes it.
 */
package me.obvalor.core.filter

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obvalor.core.R
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class FilterDialog(
        private val mContext: Context,
        private val type: FilterType,
        val listener: FilterDialogListener?
) : BottomSheetDialog(mContext, R.style.BottomSheetDialog), KoinComponent {


    /**
     * Koin resolves this lazily, on its first access inside init.
     */
    private val sharedPrefsManager: SharedPrefsManager by inject()

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_bottom_sheet, null, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_filter_list)
        val btnApply = view.findViewById<Button>(R.id.apply_btn)
        val exitView = view.findViewById<ImageView>(R.id.exit)
        val filterText = view.findViewById<TextView>(R.id.filter_text)
        filterText.text = "fields.filter".getLabel
        btnApply.text = "actions.filter_apply".getLabel
        // This stays null when no config is stored. The list then shows nothing, and Apply hands
        // the listener null for both values.
        var adapter: FilterBottomSheetAdapter? = null
        sharedPrefsManager.config?.let {
            adapter = FilterBottomSheetAdapter(it, type)
        }
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        btnApply.onClick {
            listener?.select(adapter?.getSelectedGPConfigStatus(), adapter?.getSelectedGPConfigType())
            dismiss()
        }
        exitView.onClick {
            dismiss()
        }
        setContentView(view)
    }
}

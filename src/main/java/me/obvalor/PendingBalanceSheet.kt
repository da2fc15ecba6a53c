/*
 * Bottom sheet about a pending balance: the init block inflates its layout, fills the title,
 * description and button text from label keys, makes the exit image and the OK button dismiss it,
 * and sets the view as content, so callers only need show().
 */
package me.obvalor

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel

/**
 * The fragment is used only for its context; requireContext throws unless the fragment is attached
 * when the sheet is built.
 */
class PendingBalanceSheet(fragment: Fragment) : BottomSheetDialog(fragment.requireContext(), me.obvalor.core.R.style.BottomSheetDialog) {
    /**
     * Inflated with a null parent, so layout params on the XML root are not applied.
     */
    private var sheetView: View =
        LayoutInflater.from(context).inflate(me.obvalor.core.R.layout.pending_sheet_fragment, null, false)

    init {
        sheetView.findViewById<ImageView>(me.obvalor.core.R.id.exit_im).onClick {
            dismiss()
        }


        sheetView.findViewById<Button>(me.obvalor.core.R.id.ok_btn).text = "actions.ok".getLabel
        sheetView.findViewById<TextView>(me.obvalor.core.R.id.titleTv).text = "balance.pending-title".getLabel
        sheetView.findViewById<TextView>(me.obvalor.core.R.id.description).text = "balance.pending-description".getLabel

        sheetView.findViewById<Button>(me.obvalor.core.R.id.ok_btn).onClick {
            dismiss()
        }
        setContentView(sheetView)
    }
}

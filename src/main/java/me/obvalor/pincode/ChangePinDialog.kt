/*
 * Bottom sheet giving two choices for an existing pin: change it or remove it. The layout is built
 * and attached in the constructor. Each row reports its choice to the optional listener and then
 * closes the sheet.
 */
package me.obvalor.pincode

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel

class ChangePinDialog(
    private val mContext: Context,
    private val listener: ChangePinListener?
) : BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme) {
    init {

        // Inflated with a null root, so the root view's own layout attributes are ignored;
        // setContentView at the end attaches it.
        val changePinDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_pin, null, false)

        val changeTextView = changePinDialog.findViewById<TextView>(R.id.change)
        changeTextView.text = "pincode.change".getLabel
        changeTextView.onClick {
            // With a null listener the callback is skipped, but the sheet still closes.
            listener?.onChangeSelected(true, false)
            dismiss()
        }
        val removeTextView = changePinDialog.findViewById<TextView>(R.id.remove)
        removeTextView.text = "pincode.remove".getLabel
        removeTextView.onClick {
            listener?.onChangeSelected(false, true)
            dismiss()
        }
        setContentView(changePinDialog)
    }
}

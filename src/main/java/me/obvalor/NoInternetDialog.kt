/*
 * Frameless, non-cancelable dialog whose two texts come from label keys. Its try-again view runs
 * retryAction, which callers assign after construction and which does nothing by default. Nothing
 * here dismisses it.
 */
package me.obvalor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.fragment_dialog_no_internet.*
import me.obvalor.app.R
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel

class NoInternetDialog: DialogFragment() {
    /**
     * Kept only in this field, not in arguments or saved state, so a dialog recreated by the
     * system falls back to the empty default.
     */
    var retryAction: () -> Unit = {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_dialog_no_internet, container, false)
        // Transparent window so only the layout's own background shows around the content.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false

        view.findViewById<TextView>(R.id.no_internet).text =
            "messages.no-internet-connection".getLabel
        view.findViewById<TextView>(R.id.try_again).text =
            "actions.try-again".getLabel

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The synthetic lookup needs the view returned by onCreateView, which is why the click is
        // wired here and not earlier.
        try_again.onClick { retryAction() }
    }
}

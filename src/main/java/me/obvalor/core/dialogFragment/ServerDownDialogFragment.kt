package me.obvalor.core.dialogFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import me.obvalor.core.R
import me.obvalor.core.extensions.onClick

class ServerDownDialogFragment(val message: String? = "") : DialogFragment() {

    var onComeBackClick: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_server_down, container, false)
        rootView.findViewById<TextView>(R.id.message).text = message

        // A transparent window lets the layout draw its own background and edges.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press and outside taps cannot dismiss this dialog, so leaving it depends on
        // onComeBackClick.
        isCancelable = false
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view is non-null here because onCreateView returned it.
        this.view!!.apply {
            findViewById<Button>(R.id.come_back).onClick { onComeBackClick() }
        }
    }
}

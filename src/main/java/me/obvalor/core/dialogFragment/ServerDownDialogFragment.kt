/*
 * Shows a frameless, non-cancelable dialog with a server-down message and one "come back" button.
 * The text lives in shownMessage, which is saved to the instance-state bundle and read back in
 * onCreate. This lets it survive recreation, when the fragment is rebuilt without its constructor
 * argument. The button runs onComeBackClick, which by default finishes the host activity.
 */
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

    /**
     * Not saved in the bundle, so after recreation a caller-supplied action is lost and the
     * default applies again.
     */
    var onComeBackClick: () -> Unit = { activity?.finish() }

    private var shownMessage: String? = message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the constructor default "" is used, so the saved text must override it
        // here.
        savedInstanceState?.let { shownMessage = it.getString(KEY_MESSAGE) }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_MESSAGE, shownMessage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_server_down, container, false)
        rootView.findViewById<TextView>(R.id.message).text = shownMessage

        // Transparent window background so only the inflated layout is visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Blocks dismissal by back press or outside touch, leaving the button as the only way out.
        isCancelable = false
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.apply {
            findViewById<Button>(R.id.come_back).onClick { onComeBackClick() }
        }
    }

    companion object {
        private const val KEY_MESSAGE = "server_down_message"
    }
}

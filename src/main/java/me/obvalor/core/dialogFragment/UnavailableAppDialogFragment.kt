/*
 * Shows a frameless, non-cancelable dialog telling the user the app is unavailable, with a single
 * close button. The message starts as the constructor argument. It is written to the
 * instance-state bundle under "message" and restored in onCreate, because recreation goes through
 * the constructor defaults. Pressing close runs onCloseAppClick, whose default finishes the host
 * activity together with the activities below it.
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

class UnavailableAppDialogFragment(val message: String? = "") : DialogFragment() {

    /**
     * finishAffinity finishes this activity and every activity directly below it in the task with
     * the same affinity. This default is not saved across recreation.
     */
    var onCloseAppClick: () -> Unit = { activity?.finishAffinity() }

    private var displayedMessage: String? = message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
        // Replaces the constructor default "" with the text shown before recreation.
        savedInstanceState?.let { displayedMessage = it.getString(KEY_MESSAGE) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_MESSAGE, displayedMessage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_app_unavailable, container, false)

        val messageTextView = rootView.findViewById<TextView>(R.id.message)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        messageTextView.text = displayedMessage
        // Non-cancelable, so back press and outside touches do nothing; only the close button
        // acts.
        isCancelable = false
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeAppButton = this.view!!.findViewById<Button>(R.id.close)

        closeAppButton.onClick { onCloseAppClick() }
    }

    private companion object {
        const val KEY_MESSAGE = "message"
    }
}

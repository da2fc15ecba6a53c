/*
 * Shows a non-cancelable alert-styled dialog asking the user to update the app. The button label
 * comes from a label lookup, and the message comes straight from the constructor argument. The
 * message is not saved to instance state, so a fragment recreated through its no-argument
 * constructor shows the default "". The button runs onUpdateAppClick, which does nothing until a
 * caller assigns it.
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
import me.obvalor.core.labelManager.getLabel

class UpdateAppDialogFragment(val message: String? = "") : DialogFragment() {

    /**
     * No-op default; it is not kept across recreation, so it must be assigned again on a recreated
     * instance.
     */
    var onUpdateAppClick: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_update_app, container, false)

        val messageTextView = rootView.findViewById<TextView>(R.id.message)
        // The text is looked up through getLabel with the key "actions.do_update_app" rather than
        // taken from a string resource.
        rootView.findViewById<Button>(R.id.update_app).text =
            "actions.do_update_app".getLabel
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        messageTextView.text = message
        // Back press and outside touches cannot close the dialog, so the update button is its only
        // action.
        isCancelable = false
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeAppButton = this.view!!.findViewById<Button>(R.id.update_app)

        closeAppButton.onClick { onUpdateAppClick() }
    }
}

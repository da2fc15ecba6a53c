/*
 * Shows a confirmation dialog whose content text joins the body with a number passed in through
 * setNumber. Tapping yes hands that number to isNewPrime and closes the dialog, while tapping no
 * only closes it. setNumber has to run before onViewCreated, because that is the only place the
 * content text is read.
 */
package me.obvalor.contacts.switchmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.data.LayoutIds
import me.obvalor.data.MainIds
import me.obvalor.data.MainLayoutIds

class ConfirmDialogFragment(
    val isNewPrime: (String) -> Unit = {},
    private val title: String = "",
    private val body: String = ""
) : DialogFragment() {

    // Stays null until setNumber runs, and the yes handler ignores taps while it is null.
    private var selectedNumber: String? = null

    fun setNumber(number: String) {
        selectedNumber = number
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate custom layout
        return inflater.inflate(LayoutIds.fragmentConfirmDialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Customize dialog window
        dialog?.window?.apply {
            setBackgroundDrawableResource(MainIds.mainSecondId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title and body come from the constructor, and the yes and no captions are looked up
        // by label key.
        view.findViewById<TextView>(MainLayoutIds.title).text = title
        view.findViewById<TextView>(MainLayoutIds.content).text = "$body $selectedNumber"
        view.findViewById<TextView>(MainLayoutIds.yes).text = "actions.yes".getLabel
        view.findViewById<TextView>(MainLayoutIds.no).text= "actions.no".getLabel

        val btnYes = view.findViewById<TextView>(MainLayoutIds.yes)
        btnYes.onClick {
            // Only confirm once a number has been set
            if (selectedNumber != null) {
                isNewPrime(selectedNumber!!)
                dismiss()
            }
        }

        val btnNo = view.findViewById<TextView>(MainLayoutIds.no)
        // No never calls isNewPrime.
        btnNo.onClick {
            dismiss()
        }
    }
}

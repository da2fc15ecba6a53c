/*
 * Yes/no confirmation dialog in which the title and optional description travel in the fragment
 * arguments, while the confirm action is held in a plain property assigned by show. Tapping yes
 * runs the action and then dismisses the dialog. Tapping no only dismisses it. Both button texts
 * come from label lookups rather than string resources.
 */
package me.obvalor.details.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.ask_dialog.*
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.details.base.common.R

class AskDialogFragment : DialogFragment() {
    var onConfirm: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlphaTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ask_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument leaves the layout's default text. A null description passed to show
        // is stored as null, read back as null here and skipped.
        arguments?.getString(ARG_TITLE)?.let{
            title.text = it
        }

        arguments?.getString(ARG_DESCRIPTION)?.let {
            descriptionTv.text = it
        }

        yes.text = "actions.yes".getLabel
        no.text = "actions.no".getLabel
        yes.onClick {
            // The action is invoked before dismiss is requested.
            onConfirm.invoke()
            dismiss()
        }
        no.onClick {
            dismiss()
        }
    }


    companion object FACTORY {
        private const val ASK_TAG = "ask_dialog"
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "DESCRIPTION"

        fun show(
            fragmentManager: FragmentManager,
            title: String,
            description: String?,
            acceptAction: () -> Unit,
        ) {
            val dialog = AskDialogFragment().apply {
                onConfirm = acceptAction
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_DESCRIPTION to description
                )
            }

            // Replace any dialog already shown under the same tag
            val ft = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(ASK_TAG)?.let { ft.remove(it) }
            // show adds the dialog to the given transaction and commits it, so the removal above
            // and the new dialog take effect in one commit.
            dialog.show(ft, ASK_TAG)
        }
    }

}

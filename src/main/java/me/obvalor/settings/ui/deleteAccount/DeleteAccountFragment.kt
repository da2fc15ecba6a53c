/*
 * Shows the delete-account screen and, once the view model reports that the first delete step
 * succeeded, opens a bottom sheet asking for the password. Tapping the main delete frame calls
 * viewModel.deleteAccount(). When done turns true, the fragment builds the sheet, looks up its
 * views and wires the submit button to deleteAccountConfirm. When done turns false, the sheet is
 * dismissed. The sheet and its views live in nullable fields that are filled only after the
 * sheet's content is set, and the snackbar overrides point into the sheet while it is showing.
 */
package me.obvalor.settings.ui.deleteAccount

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.setContactClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.toHtml
import me.obvalor.settings.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class DeleteAccountFragment : BaseFragment(R.layout.fragment_delete_account) {
    override val viewModel: DeleteAccountViewModel by viewModel()

    /**
     * Built anew on each showDialog call, and set to null in onDestroyView so it does not outlive
     * the fragment's view.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * These sheet views stay null until bindDialogViews runs, so a click setup made before that
     * does nothing.
     */
    private var submitButton: Button? = null
    private var passwordField: EditText? = null
    private var closeButton: ImageView? = null
    private var descriptionView: TextView? = null

    private fun showDialog() {
        bottomSheetDialog = BottomSheetDialog(requireContext())
        val dialogView = layoutInflater.inflate(R.layout.bottom_sheet_delete_account, null, false)

        // The content must be set before the bind step, because bindDialogViews finds every sheet
        // view through the dialog.
        bottomSheetDialog?.setContentView(dialogView)
        bottomSheetDialog?.show()

        // The views must be bound first, because setupSubmitClick attaches to submitButton.
        bindDialogViews(bottomSheetDialog!!)
        setupSubmitClick()

        // Disabled while the sheet is open so the first request can't be sent again; dismissing
        // the sheet re-enables it.
        val mainFrame = requireView().findViewById<FrameLayout>(R.id.delete_btn)
        mainFrame.isEnabled = false
        bottomSheetDialog?.setOnDismissListener { mainFrame.isEnabled = true }

        // Re-enables the main button directly, in addition to the dismiss listener doing the same.
        closeButton?.onClick {
            requireView().findViewById<FrameLayout>(R.id.delete_btn).isEnabled = true
            dialog?.dismiss()
        }
    }

    val dialog: BottomSheetDialog?
        get() = bottomSheetDialog

    private fun setupSubmitClick() {
        submitButton?.onClick {
            // Sends the raw text without checking it; the empty and length checks happen in the
            // view model.
            viewModel.deleteAccountConfirm(passwordInput!!.text.toString())
        }
    }

    val passwordInput: EditText?
        get() = passwordField

    private fun bindDialogViews(bottomSheet: BottomSheetDialog) {
        passwordField = bottomSheet.findViewById(R.id.password_et)
        submitButton = bottomSheet.findViewById(R.id.confirm_btn)
        closeButton = bottomSheet.findViewById(R.id.close_iv)
        descriptionView = bottomSheet.findViewById(R.id.message_tv)
        // The message comes from the first delete response, which the view model stores before it
        // sets done to true.
        descriptionView?.text = viewModel.messageText

        bottomSheet.findViewById<TextView>(R.id.dialog_title_tv)?.text =
            "delete-account.title".getLabel

        bottomSheet.findViewById<TextView>(R.id.password_label_tv)?.text =
            "fields.password".getLabel

        passwordField?.hint = "fields.password-placeholder".getLabel

        submitButton?.text = "delete-account.submit".getLabel
    }

    /**
     * Looked up on every access, so it may only be used while the fragment's view exists.
     */
    private val supportAnchorText: TextView
        get() = requireView().findViewById(R.id.contact_us)

    private fun setupContactClick() {
        supportAnchorText.setContactClick(viewModel::openContact)
    }


    /**
     * While the sheet is showing, snackbars anchor to its confirm button and attach to the sheet
     * window, so they appear above the sheet; otherwise both return null.
     */
    override val snackbarAnchor: View?
        get() = if (bottomSheetDialog?.isShowing == true) bottomSheetDialog!!.findViewById(R.id.confirm_btn) else null

    override val snackbarCurrent: View?
        get() = if (bottomSheetDialog?.isShowing == true) bottomSheetDialog!!.window?.decorView else null



    /**
     * Dismisses the sheet before the view is torn down, so the dialog is not left attached to a
     * destroyed view.
     */
    override fun onDestroyView() {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("delete-account.link".getLabel)

        requireView().findViewById<TextView>(R.id.titleTv).text =
            "delete-account.link".getLabel
        // The description label is HTML, and setContactClick attaches the contact action to this
        // view.
        requireView().findViewById<TextView>(R.id.contact_us).text =
            "delete-account.description".getLabel.toHtml()
        requireView().findViewById<Button>(R.id.delete_bt).text =
            "delete-account.link".getLabel

        setupContactClick()

        // LiveData redelivers its latest value to a new observer, so if done is still true when
        // the view is recreated, the sheet opens again.
        viewModel.done.observe(viewLifecycleOwner, Observer {
            if (it) {
                showDialog()
                setupSubmitClick()
            } else {
                dialog?.dismiss()
            }
        })

        viewModel.state.observe(
            viewLifecycleOwner, Observer {
                when (it) {
                    State.LOADING -> loadingDialog.show()
                    // Any other state leaves the loading dialog as it is.
                    State.ERROR, State.DATA -> loadingDialog.dismiss()
                    else -> Unit
                }
            }
        )

        val deleteAccountFrame = requireView().findViewById<FrameLayout>(R.id.delete_btn)
        // Repeated taps while the request is running are dropped by the view model's deleteJob
        // check.
        deleteAccountFrame.onClick {
            viewModel.deleteAccount()
        }
    }

    /**
     * Navigation screen that creates a new fragment each time it is opened.
     */
    object Factory : SupportAppScreen() {
        override fun getFragment(): DeleteAccountFragment = DeleteAccountFragment()
    }

}

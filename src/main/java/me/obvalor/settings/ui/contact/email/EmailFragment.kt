/*
 * Shows the account's primary email and a list of its other emails, and lets the user add, verify,
 * delete or promote an email. The fragment only calls EmailViewModel and renders what that view
 * model's LiveData emits. Loading the account emits the primary email, which triggers loading the
 * list, and every successful add or primary change reloads the account again. Adding goes through
 * a lazily built ContactSheetDialog, deleting through a DeleteContactSheet built for each
 * deletion, and promoting through a ConfirmDialogFragment. Every message is shown with one custom
 * snackbar routine, attached to whichever dialog is open when that applies.
 */
package me.obvalor.settings.ui.contact.email

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.hbb20.CountryCodePicker
import kotlinx.android.synthetic.main.fragment_email.*
import me.obvalor.core.BaseFragment
import me.obvalor.core.ContactType
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.areFieldsEmpty
import me.obvalor.core.domain.MessageType
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.show
import me.obvalor.settings.R
import me.obvalor.contactsheet.ContactSheetDialog
import me.obvalor.contacts.switchmap.AddContactResult
import me.obvalor.contacts.switchmap.ConfirmDialogFragment
import me.obvalor.contacts.switchmap.ContactActionListener
import me.obvalor.contacts.switchmap.ContactAdapter
import me.obvalor.contacts.switchmap.DeleteContactSheet
import org.koin.androidx.viewmodel.ext.android.viewModel
import me.obvalor.core.R as CoreR
import ru.terrakok.cicerone.android.support.SupportAppScreen

class EmailFragment: BaseFragment(R.layout.fragment_email) {

    /**
     * Error and success messages are shown by the viewModel.message observer below, so the base
     * class's default handling of these two types is turned off.
     */
    override val disabledDefaultMessageHandle: List<MessageType> =
        listOf(MessageType.ERROR, MessageType.SUCCESS)

    override val viewModel: EmailViewModel by viewModel()
    private val confirmDialog by lazy {
        // The dialog gets three callbacks. The first and third both validate the email field and
        // call addEmail, but only the first trims the text. The second sends the typed code for
        // verification. The dialog is created on first use and reused after that, so its state
        // lasts across openings.
        ContactSheetDialog(this,
            { emailEt: EditText, _: CountryCodePicker, _: LinearLayout -> requestAddTrimmedEmail(emailEt) },
            { codeEt: EditText, _: CountryCodePicker, emailEt: EditText, verifyToken: String ->
                verifyEmailCode(
                    codeEt, emailEt, verifyToken
                )
            },
            { emailEt: EditText, _: CountryCodePicker, _: LinearLayout ->
                requestAddEmail(
                    emailEt
                )
            },
            ContactType.EMAIL
        )
    }

    private lateinit var adapter: ContactAdapter
    private lateinit var assurePrimeNumberFragment: ConfirmDialogFragment
    private lateinit var deleteContactSheet: DeleteContactSheet
    private lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    /**
     * Set only when the account email is non-empty.
     */
    private lateinit var primaryEmail: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("settings.email.title".getLabel)
        initBottomSheet()
        setAdapter()
        // Starts the chain: accountEmail emits, and a non-empty value then calls loadEmailList.
        // setAdapter has to run before this because the list observer writes to adapter.
        viewModel.loadAccount()

        viewModel.accountEmail.observe(viewLifecycleOwner, Observer { email ->
            if (!email.isNullOrEmpty()) {
                primary_email.text = email
                primaryEmail = email
                viewModel.loadEmailList()
                email_list_layout.show()
                no_email_im.hide()
            } else {
                no_email_im.setText("settings.email.empty".getLabel)
                no_email_im.setImage(R.drawable.ic_empty_email)
                no_email_im.show()
                email_list_layout.hide()
            }
        })

        viewModel.emailListState.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                // Removes the primary address from the list by comparing with the displayed text.
                // For example, [a@x, b@x] with primary a@x shows only [b@x]. A null or empty
                // emission leaves the adapter's current items as they are.
                adapter.setItems(it.filter { email -> email != primary_email.text.toString() })
            }
        })

        viewModel.contactState.observe(viewLifecycleOwner, Observer {
            when (it) {
                is AddContactResult.Success -> {
                    // The dialog receives the result data, which feeds the code-verification step
                    // (the second callback gets a verifyToken).
                    confirmDialog.onContactAdded(it.data)
                }

                is AddContactResult.Failure -> {
                    showErrorSnackbar(
                        message = it.errorMessage
                    )
                    // Inputs are turned back on so the user can correct the address and retry.
                    confirmDialog.enableInputs()
                }
            }
        })

        viewModel.emailState.observe(viewLifecycleOwner, Observer {
            // A blank value means nothing was added, so no action is taken.
            if (it.isNullOrBlank()) return@Observer
            confirmDialog.dismiss()
            // The dismiss listener is replaced with an empty one after dismissing, so anything
            // registered earlier does not run after a successful add.
            confirmDialog.setOnDismissListener { }
            // Reloading the account refreshes both the primary email and, through accountEmail,
            // the list.
            viewModel.loadAccount()

            showSnackbar(it, SnackbarState.SUCCESS)
        })


        viewModel.primaryState.observe(viewLifecycleOwner, Observer {
            viewModel.loadAccount()
            showSnackbar(it, SnackbarState.SUCCESS)
        })

        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                // LOADING shows the blocking dialog, and both DATA and ERROR close it. Any other
                // state leaves it as it is.
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {}
            }
        })

        viewModel.deleteErrorEvent.observe(viewLifecycleOwner, Observer {
            // While the delete sheet is open, the error snackbar is drawn in the sheet's window
            // and anchored to its message view, so it is not hidden behind the sheet.
            if (deleteContactSheet.isShowing)
                showSnackbar(
                    it,
                    SnackbarState.ERROR,
                    parent = deleteContactSheet.window?.decorView,
                    anchor = deleteContactSheet.findViewById<View>(R.id.tvMessage)
                )
            else
                showSnackbar(it, SnackbarState.ERROR)
        })

        viewModel.deletedPositionData.observe(viewLifecycleOwner, Observer {
            // Removes the row at the position that was passed to deleteEmail, so the adapter has
            // to keep the same order it had when the sheet was opened.
            it?.let { adapter.removeItem(it) }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            when (it.type) {
                MessageType.SUCCESS -> {
                    if (deleteContactSheet.isShowing)
                        // A success also closes the delete sheet, which is how a completed
                        // deletion ends the sheet.
                        deleteContactSheet.dismiss()

                    showSnackbar(
                        it.message, SnackbarState.SUCCESS, it.duration
                    )
                }

                MessageType.ERROR -> {
                    // if a dialog to add a contact is displayed and a error occurs the error
                    // is handled in the dialog
                    if (confirmDialog.isShowing)
                        showErrorSnackbar(
                            message = it.message,
                            duration = it.duration
                        )
                    else
                        showSnackbar(
                            it.message, SnackbarState.ERROR, it.duration
                        )
                }
                else -> {}
            }
        })

        viewModel.loadState.observe(viewLifecycleOwner, Observer {
            when (it) {
                EmailViewModel.LoadState.LOADING -> {
                    list.visibility = View.GONE
                    progress_list.visibility = View.VISIBLE
                }

                EmailViewModel.LoadState.DATA -> {
                    list.visibility = View.VISIBLE
                    progress_list.visibility = View.GONE
                }

                // The list is shown again on error, so whatever items it held stay visible.
                EmailViewModel.LoadState.ERROR -> {
                    list.visibility = View.VISIBLE
                    progress_list.visibility = View.GONE
                }

                else -> {}
            }
        })

        email_tv.text = "settings.email.default-label".getLabel
    }

    override fun onStart() {
        super.onStart()
        // Pan mode keeps the focused input visible above the keyboard without resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The bottom sheet is collapsed to hidden every time the fragment becomes visible again.
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required so that onCreateOptionsMenu is called and the add action shows up.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_add, menu)
    }

    private fun setAdapter() {
        adapter = ContactAdapter(
            object : ContactActionListener {
                override fun onItemDelete(value: String, index: Int) {
                    // A new sheet is built for each tap, holding that row's value and index. Its
                    // first callback does nothing, and its second passes the email and position to
                    // deleteEmail.
                    deleteContactSheet = DeleteContactSheet(
                        requireContext(),
                        value,
                        index,
                        ContactType.EMAIL,
                        { _, _ -> },
                        { email, position -> viewModel.deleteEmail(email, position) }
                    )

                    deleteContactSheet.show()
                }

                override fun onSetPrimary(value: String) {
                    showPrimeNumberSheet(value)
                }
            }
        )

        list.adapter = adapter

        // Created once. showPrimeNumberSheet sets the email on it before each showing, and
        // confirming passes that email to setPrimaryEmailRemote.
        assurePrimeNumberFragment = ConfirmDialogFragment(
            {
                setPrimaryEmailRemote(it)
            },
            "settings.email.confirm-primary.title".getLabel,
            "settings.email.confirm-primary.description".getLabel
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) {
            confirmDialog.show()
        }
        // The super result is returned even after the add action has been handled here.
        return super.onOptionsItemSelected(item)
    }


    private fun showPrimeNumberSheet(email: String) {
        assurePrimeNumberFragment.setNumber(email)
        // The dialog is shown through the fragment manager with an empty tag.
        assurePrimeNumberFragment.show(requireFragmentManager(), "")
    }

    private fun setPrimaryEmailRemote(value: String) {
        viewModel.setPrimaryEmail(value)
    }

    private fun initBottomSheet() {
        val bottomLayout = view?.findViewById<CoordinatorLayout>(R.id.bottomSheet)
        // The layout must contain R.id.bottomSheet and the view must already exist, or the !!
        // throws. This is why it is called from onActivityCreated.
        sheetBehavior = BottomSheetBehavior.from(bottomLayout!!)
    }

    private fun requestAddEmail(editText: EditText) {
        // An empty field shows a warning inside the dialog and makes no request.
        if (areFieldsEmpty(editText)) {
            showWarningSnackbar(
                message = "fields.email".getLabel.getRequiredField
            )
        } else {
            viewModel.addEmail(editText.text.toString())
        }
    }

    private fun requestAddTrimmedEmail(editText: EditText) {
        if (areFieldsEmpty(editText)) {
            showWarningSnackbar(
                message = "fields.email".getLabel.getRequiredField
            )
        } else {
            viewModel.addEmail(editText.text.toString().trim())
        }
    }

    private fun verifyEmailCode(codeEditText: EditText, email: EditText, token: String) {
        if (areFieldsEmpty(codeEditText)) {
            showWarningSnackbar(
                message = "auth.verify.input-label".getLabel
            )
        } else {
            // The email is trimmed here, but the code is sent exactly as typed.
            viewModel.verifyEmail(
                codeEditText.text.toString(),
                email.text.toString().trim(),
                token
            )
        }
    }

    // Shown inside the add-contact dialog only while it is visible
    private fun showWarningSnackbar(message: String?, duration: Int? = null) {
        // When the dialog is closed, the warning is dropped rather than shown on the fragment.
        if (confirmDialog.isShowing) {
            showSnackbar(
                message,
                SnackbarState.WARNING,
                duration,
                confirmDialog.getRootDecorView(),
                confirmDialog.getVisibleActionView()
            )
        }
    }

    // Shown inside the add-contact dialog only while it is visible
    private fun showErrorSnackbar(message: String?, duration: Int? = null) {
        if (confirmDialog.isShowing) {
            showSnackbar(
                message,
                SnackbarState.ERROR,
                duration,
                confirmDialog.getRootDecorView(),
                confirmDialog.getVisibleActionView()
            )
        }
    }

    // Duration is given in seconds; the fragment's view is used when no parent is given
    private fun showSnackbar(
        message: String?,
        state: SnackbarState,
        duration: Int? = null,
        parent: View? = null,
        anchor: View? = null
    ) {
        val snackContext = context!!
        // The snackbar's own text is left empty because the inflated custom view supplies the
        // message.
        val snackbar = Snackbar.make(parent ?: view!!, "", Snackbar.LENGTH_SHORT)
        // Duration is in seconds and defaults to 5, so null gives 5000 ms and 3 gives 3000 ms.
        snackbar.setDuration((duration ?: 5) * 1000)
        // The default background is made transparent so only the custom view's coloured container
        // shows.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(snackContext, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(CoreR.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(CoreR.id.desc).text = message
        // Tapping the snackbar plays the slide-out animation and dismisses it at once.
        snackView.onClick {
            layout.startAnimation(
                AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_left_to_right)
            )
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(CoreR.id.container)
        val title = snackView.findViewById<TextView>(CoreR.id.title)
        val icon = snackView.findViewById<ImageView>(CoreR.id.icon)
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background =
                    ContextCompat.getDrawable(snackContext, CoreR.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(snackContext, CoreR.drawable.ic_snackbar_success))
            }

            SnackbarState.ERROR -> {
                container.background =
                    ContextCompat.getDrawable(snackContext, CoreR.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(snackContext, CoreR.drawable.ic_snackbar_error))
            }

            else -> {
                container.background =
                    ContextCompat.getDrawable(snackContext, CoreR.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(snackContext, CoreR.drawable.ic_snackbar_error))
            }
        }
        if (anchor != null) {
            snackbar.setAnchorView(anchor)
        }
        // The custom view is inserted as the first child of the snackbar layout.
        layout.addView(snackView, 0)
        layout.startAnimation(
            AnimationUtils.loadAnimation(snackbar.context, CoreR.anim.snackbar_slide_right_to_left)
        )
        snackbar.show()
    }

    /**
     * Cicerone screen that builds a new EmailFragment each time it is navigated to.
     */
    object EmailFragmentFactory : SupportAppScreen() {
        override fun getFragment(): Fragment = EmailFragment()
    }
}

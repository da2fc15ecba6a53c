/*
 * Runs the account settings screen for phone numbers. It shows the primary number and a list of
 * the other numbers, and lets the user add, verify, make primary and delete numbers. The add menu
 * item opens a ContactSheetDialog that is built lazily. The dialog's callbacks validate the input
 * and call PhoneViewModel. The LiveData streams observed in onActivityCreated then update the
 * dialog, the list, the placeholder and the custom snackbars. Snackbars appear inside whichever
 * dialog is open (the input sheet or the delete sheet), and on the fragment's own view otherwise.
 */
package me.obvalor.settings.ui.contact.phone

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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.hbb20.CountryCodePicker
import me.obvalor.data.DrawableIds
import me.obvalor.data.LayoutIds
import me.obvalor.contacts.MenuIds
import me.obvalor.contacts.ViewIds
import me.obvalor.contactsheet.ContactSheetDialog
import me.obvalor.contacts.switchmap.AddContactResult
import me.obvalor.contacts.switchmap.ConfirmDialogFragment
import me.obvalor.contacts.switchmap.ContactActionListener
import me.obvalor.contacts.switchmap.ContactAdapter
import me.obvalor.contacts.switchmap.DeleteContactSheet
import me.obvalor.core.BaseFragment
import me.obvalor.core.ContactType
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.domain.MessageType
import me.obvalor.core.extensions.onClick
import me.obvalor.core.hide
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.show
import me.obvalor.core.view.EmptyPlaceholderView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PhoneSettingsFragment : BaseFragment(LayoutIds.fragment_phone) {

    /**
     * Supplied by Koin's viewModel() delegate, so the instance is tied to this fragment's
     * lifetime.
     */
    override val viewModel: PhoneViewModel by viewModel()
    /**
     * Set in initBottomSheet during onActivityCreated and read in onStart. In the fragment
     * lifecycle onActivityCreated runs before onStart, so it is assigned by the time onStart reads
     * it.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    private lateinit var adapter: ContactAdapter
    /**
     * Built once in setAdapter and reused. showAssurePrimeNumber swaps in the number before each
     * show.
     */
    private lateinit var assurePrimeNumberFragment: ConfirmDialogFragment
    /**
     * Stays unassigned until the first delete request. The observers therefore check isInitialized
     * before asking whether it is showing.
     */
    private lateinit var deleteContactSheet: DeleteContactSheet
    /**
     * The dialog is built on the first read of value. That read can come from the menu, the
     * warning and error helpers, or the message observers, so merely checking isShowing also
     * creates the dialog. The verification-code lambda drops its third argument and passes the
     * code field, picker and token on.
     */
    private val phoneInputSheetLazy = lazy {
        ContactSheetDialog(
            this,
            ::submitPhoneNumberInput,
            { codeEt, phoneCodePicker, _, verifyToken ->
                submitVerificationCode(codeEt, phoneCodePicker, verifyToken)
            },
            ::submitPhoneNumber,
            ContactType.PHONE
        )
    }

    /**
     * Names the message types this fragment shows itself. The viewModel.message observer below
     * handles exactly SUCCESS and ERROR.
     */
    override val disabledDefaultMessageHandle: List<MessageType> =
        listOf(MessageType.SUCCESS, MessageType.ERROR)

    /**
     * Handed to ContactAdapter. Every item is the phone number as a plain string.
     */
    private val contactItemListener: ContactActionListener = object : ContactActionListener {
        override fun onSetPrimary(item: String) {
            // Only opens the confirm dialog. That dialog was built with makePrimaryPhone as its
            // callback, and that callback is what reaches the ViewModel.
            showAssurePrimeNumber(item)
        }

        override fun onItemDelete(item: String, position: Int) {
            // A new sheet is built for every delete request. Its first callback forwards the
            // number and its row position to deletePhone. The ViewModel later reports that
            // position through deletePosition, and the row is removed there. The second callback
            // does nothing.
            deleteContactSheet = DeleteContactSheet(
                requireContext(),
                item,
                position,
                ContactType.PHONE,
                { phone, phonePosition ->
                    viewModel.deletePhone(phone, phonePosition)
                },
                { _, _ -> }
            )
            deleteContactSheet.show()
        }
    }

    // Builds the custom snackbar; falls back to the fragment view when no parent is given
    private fun showSnackbar(
        message: String?,
        state: SnackbarState,
        duration: Int? = null,
        parentView: View? = null,
        anchorView: View? = null
    ) {
        // Both context!! and view!! require the fragment to be attached and to have a view
        // whenever this runs.
        val context = context!!
        val snackbar = Snackbar.make(parentView ?: view!!, "", Snackbar.LENGTH_SHORT)
        // The duration argument is in seconds. For example, null becomes 5 × 1000 = 5000 ms and 3
        // becomes 3000 ms.
        snackbar.setDuration((duration ?: 5) * 1000)
        // The platform snackbar background is made transparent so that only the inflated custom
        // layout's background shows.
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(R.layout.custom_snackbar, null)
        snackView.findViewById<TextView>(R.id.desc).text = message
        // Tapping the custom view plays the slide-out animation and dismisses the snackbar at
        // once.
        snackView.onClick {
            layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right))
            snackbar.dismiss()
        }
        val container = snackView.findViewById<View>(R.id.container)
        val title = snackView.findViewById<TextView>(R.id.title)
        val icon = snackView.findViewById<ImageView>(R.id.icon)
        // The state chooses the background, title label and icon. Any state other than SUCCESS or
        // ERROR gets the warning background and title but reuses the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success))
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
            }
            else -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
            }
        }
        // With an anchor, the snackbar sits above that view, such as the dialog's visible action
        // view, instead of at the bottom of the parent.
        if (anchorView != null) {
            snackbar.setAnchorView(anchorView)
        }
        // Index 0 places the custom view ahead of the snackbar's own children, whose text was set
        // to an empty string.
        layout.addView(snackView, 0)
        // The slide-in animation is started on the layout just before show.
        layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left))
        snackbar.show()
    }

    // Shown inside the phone input sheet, only while it is open
    private fun showWarningSnackbar(msg: String?, duration: Int? = null) {
        // When the input sheet is closed the warning is dropped, not redirected to the fragment
        // view.
        if (phoneInputSheetLazy.value.isShowing) {
            showSnackbar(
                msg,
                SnackbarState.WARNING,
                duration,
                phoneInputSheetLazy.value.getRootDecorView(),
                phoneInputSheetLazy.value.getVisibleActionView()
            )
        }
    }

    // Shown inside the phone input sheet, only while it is open
    private fun showErrorSnackbar(msg: String?, duration: Int? = null) {
        // Same rule as the warning helper: nothing is shown unless the input sheet is open.
        if (phoneInputSheetLazy.value.isShowing) {
            showSnackbar(
                msg,
                SnackbarState.ERROR,
                duration,
                phoneInputSheetLazy.value.getRootDecorView(),
                phoneInputSheetLazy.value.getVisibleActionView()
            )
        }
    }

    private fun setPhoneLabel() {
        requireView().findViewById<TextView>(ViewIds.phone_tv).text = "fields.phonenumber".getLabel
    }

    private fun setAdapter() {
        adapter = ContactAdapter(contactItemListener)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = adapter
        // Both labels are resolved once, when the adapter is set up, and are not re-read for later
        // dialogs.
        assurePrimeNumberFragment =
            ConfirmDialogFragment(::makePrimaryPhone, "settings.phone.confirm-primary.title".getLabel, "settings.phone.confirm-primary.description".getLabel)
    }

    /**
     * A number is valid when it is non-blank and its length equals the hint's length. With a
     * 12-character hint, 12 typed characters pass and 11 fail. The row background is set to the
     * check or uncheck drawable, and a warning snackbar names the reason on failure.
     */
    private fun validatePhoneInput(
        phoneEt: EditText,
        phoneLayout: LinearLayout
    ): Boolean {
        if (phoneEt.text.isEmpty().not() && phoneEt.text.isBlank().not()) {
            return if (phoneEt.text.length == phoneEt.hint.length) {
                phoneLayout.background =
                    ContextCompat.getDrawable(phoneEt.context, DrawableIds.background_check)
                true
            } else {
                phoneLayout.background =
                    ContextCompat.getDrawable(phoneEt.context, DrawableIds.background_uncheck)
                showWarningSnackbar("validation.phone".getLabel)
                false
            }
        } else {
            phoneLayout.background =
                ContextCompat.getDrawable(phoneLayout.context, DrawableIds.background_uncheck)
            showWarningSnackbar("fields.phonenumber".getLabel.getRequiredField)
            return false
        }
    }

    /**
     * Only the validation result of the text field is checked. The value sent is the picker's full
     * number with the plus and country code, not the raw field text.
     */
    private fun submitPhoneNumber(
        phoneEt: EditText,
        phoneCodePicker: CountryCodePicker,
        phoneLayout: LinearLayout
    ) {
        if (validatePhoneInput(phoneEt, phoneLayout)) {
            viewModel.addPhone(phoneCodePicker.fullNumberWithPlus.toString())
        }
    }

    /**
     * Only an empty field is rejected, so whitespace-only text still goes to verifyPhone. On
     * rejection the hint text is turned into a required-field label and shown both as the field
     * error and as a warning snackbar.
     */
    private fun submitVerificationCode(
        codeEt: EditText,
        phoneCodePicker: CountryCodePicker,
        verifyToken: String
    ) {
        if (codeEt.text.isEmpty()) {
            codeEt.error = codeEt.hint.toString().getRequiredField
            showWarningSnackbar(codeEt.hint.toString().getRequiredField)
            return
        }
        viewModel.verifyPhone(
            codeEt.text.toString(),
            phoneCodePicker.fullNumberWithPlus.toString(),
            verifyToken
        )
    }

    /**
     * Passed as the sheet's first callback. It follows the same validate-then-addPhone steps as
     * submitPhoneNumber.
     */
    private fun submitPhoneNumberInput(
        phoneEt: EditText,
        phoneCodePicker: CountryCodePicker,
        phoneLayout: LinearLayout
    ) {
        if (validatePhoneInput(phoneEt, phoneLayout)) {
            viewModel.addPhone(phoneCodePicker.fullNumberWithPlus.toString())
        }
    }

    private fun makePrimaryPhone(number: String) {
        viewModel.setPrimaryPhone(number)
    }

    private fun showAssurePrimeNumber(number: String) {
        assurePrimeNumberFragment.setNumber(number)
        // Shown with an empty tag on the fragment manager.
        assurePrimeNumberFragment.show(requireFragmentManager(), "")
    }

    /**
     * The sheet!! requires the inflated layout to contain bottom_layout. Otherwise this throws.
     */
    private fun initBottomSheet() {
        val sheet = view?.findViewById<CoordinatorLayout>(ViewIds.bottom_layout)
        sheetBehavior = BottomSheetBehavior.from(sheet!!)
    }

    /**
     * The adapter and confirm dialog are set up before the observers are registered, because the
     * list and delete observers use the adapter. loadAccount starts the first request, whose
     * result arrives through accountPhone.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("settings.phone.title".getLabel)
        initBottomSheet()
        setAdapter()
        viewModel.loadAccount()
        setPhoneLabel()

        // A non-empty account number shows the list layout, writes the primary number into
        // primary_phone and only then requests the phone list. The list filter below compares
        // against that text.
        viewModel.accountPhone.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty().not()) {
                requireView().findViewById<RelativeLayout>(ViewIds.phone_list_layout).show()
                requireView().findViewById<TextView>(ViewIds.primary_phone).text = it
                requireView().findViewById<EmptyPlaceholderView>(ViewIds.no_phone_im).hide()
                viewModel.loadPhoneList()
            } else {
                requireView().findViewById<EmptyPlaceholderView>(ViewIds.no_phone_im).setText("settings.phone.empty".getLabel)
                requireView().findViewById<EmptyPlaceholderView>(ViewIds.no_phone_im).setImage(DrawableIds.ic_empty_phone)
                requireView().findViewById<EmptyPlaceholderView>(ViewIds.no_phone_im).show()
                requireView().findViewById<RelativeLayout>(ViewIds.phone_list_layout).hide()
            }
        })

        // Null or empty results leave the adapter's current items unchanged. For example, a list
        // of A, B, C with B as primary gives the adapter A and C.
        viewModel.getPhoneList().observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                // The primary number is shown separately, so it is left out of the list
                val subList = ArrayList<String>()
                for (s in it) {
                    if (s != requireView().findViewById<TextView>(ViewIds.primary_phone).text.toString())
                        subList.add(s)
                }
                adapter.setItems(subList)
            }
        })

        // The success snackbar is shown even for a null or empty message. Only a non-empty message
        // reloads the account, which refreshes the primary number and, through it, the list.
        viewModel.getPrimaryMessage().observe(viewLifecycleOwner, Observer {
            showSnackbar(it, SnackbarState.SUCCESS)
            if (it.isNullOrEmpty().not()) {
                viewModel.loadAccount()
            }
        })

        // On success the returned data is handed to the open sheet. On failure the error is shown
        // inside the sheet and its inputs are re-enabled so the user can retry.
        viewModel.getContactResult().observe(viewLifecycleOwner, Observer {
            when (it) {
                is AddContactResult.Success -> {
                    phoneInputSheetLazy.value.onContactAdded(it.data)
                }
                is AddContactResult.Failure -> {
                    showErrorSnackbar(it.errorMessage)
                    phoneInputSheetLazy.value.enableInputs()
                }
                else -> {}
            }
        })

        // After a non-blank verify message, the sheet is dismissed and given an empty dismiss
        // listener, and the account is reloaded. The snackbar then goes to the fragment view,
        // because the sheet is no longer showing.
        viewModel.getVerifyMessage().observe(
            viewLifecycleOwner,
            Observer {
                if (it.isNullOrBlank().not()) {
                    phoneInputSheetLazy.value.dismiss()
                    phoneInputSheetLazy.value.setOnDismissListener { }
                    viewModel.loadAccount()
                    showSnackbar(it, SnackbarState.SUCCESS)
                }
            }
        )

        // Errors appear inside the delete sheet, anchored to its sheet_anchor view, while that
        // sheet is open.
        viewModel.getErrorMessageEvent().observe(viewLifecycleOwner, Observer {
            if (::deleteContactSheet.isInitialized && deleteContactSheet.isShowing) {
                showSnackbar(
                    it,
                    SnackbarState.ERROR,
                    parentView = deleteContactSheet.window?.decorView,
                    anchorView = deleteContactSheet.findViewById<View>(ViewIds.sheet_anchor)
                )
            } else {
                showSnackbar(it, SnackbarState.ERROR)
            }
        })

        // Removes the row at the position the ViewModel reports after a delete. A null value is
        // ignored.
        viewModel.deletePosition.observe(viewLifecycleOwner, Observer {
            it?.let { adapter.removeItem(it) }
        })

        // A success message closes an open delete sheet before showing its snackbar on the
        // fragment view.
        viewModel.message.observe(viewLifecycleOwner, Observer {
            when (it.type) {
                MessageType.SUCCESS -> {
                    if (::deleteContactSheet.isInitialized && deleteContactSheet.isShowing)
                        deleteContactSheet.dismiss()
                    showSnackbar(it.message, SnackbarState.SUCCESS, it.duration)
                }
                MessageType.ERROR -> {
                    if (phoneInputSheetLazy.value.isShowing) {
                        showErrorSnackbar(it.message, it.duration)
                    } else {
                        showSnackbar(it.message, SnackbarState.ERROR, it.duration)
                    }
                }
                else -> {}
            }
        })

        // Drives the full-screen loadingDialog: shown on LOADING, dismissed on DATA or ERROR, and
        // other values are ignored.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it) {
                    State.LOADING -> loadingDialog.show()
                    State.DATA -> loadingDialog.dismiss()
                    State.ERROR -> loadingDialog.dismiss()
                    else -> {}
                }
            }
        })

        // Controls only the list area. LOADING swaps the list for its progress bar, and both DATA
        // and ERROR restore the list.
        viewModel.getLoadStatus().observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it) {
                    PhoneViewModel.LoadStatus.LOADING -> {
                        requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(ViewIds.progress_list).visibility = View.VISIBLE
                    }
                    PhoneViewModel.LoadStatus.DATA -> {
                        requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(ViewIds.progress_list).visibility = View.GONE
                    }
                    PhoneViewModel.LoadStatus.ERROR -> {
                        requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(ViewIds.progress_list).visibility = View.GONE
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(MenuIds.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The add item opens the input sheet. Every item, including this one, still returns the
        // superclass result.
        if (item.itemId == ViewIds.item_add_account) {
            phoneInputSheetLazy.value.show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, rather than being covered
        // by it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Every start collapses the layout's bottom sheet to hidden, whatever state it was left
        // in.
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * A Cicerone screen that builds a new PhoneSettingsFragment each time getFragment is called.
     */
    object PhoneSettingsFragmentFactory : SupportAppScreen() {

        public override fun getFragment(): Fragment {
            return PhoneSettingsFragment()
        }
    }
}

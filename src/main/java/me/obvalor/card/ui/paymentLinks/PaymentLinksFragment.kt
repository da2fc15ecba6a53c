/*
 * Drives the payment-link screen: a spinner of link names from the view model, a switch that
 * appends an amount to the shown link, a share action, and a bottom-sheet dialog for adding a
 * link. onActivityCreated wires the view-model events, then setupViews fills the spinner and calls
 * setupSpinnerAndSwitch, which rewrites the selected row's TextView to show "label/amount". The
 * selection listener, the amount TextWatcher and the switch listener share captured locals plus
 * the fields amountSwitchOn and selectedItemId. The dialog field only exists after
 * showAddLinkDialog runs, and each call replaces it.
 */
package me.obvalor.card.ui.paymentLinks

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.activity.addCallback
import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout

import kotlinx.android.synthetic.main.dialog_add_link.*
import kotlinx.android.synthetic.main.fragment_payment_links.*

import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SnackbarState
import me.obvalor.core.hideKeyboard
import me.obvalor.core.isValidUserName
import me.obvalor.core.removeAllWhiteSpaceCharacters
import me.obvalor.core.setVisibilityBySwitchState
import me.obvalor.core.snack
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.view.OnCutCopyPasteListener
import me.obvalor.core.view.SameItemReselectableSpinner

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PaymentLinksFragment : BaseFragment(R.layout.fragment_payment_links) {
    /**
     * Recreated by every showAddLinkDialog call; the snackbar getters and the error observer test
     * isInitialized before reading it.
     */
    private lateinit var dialog: BottomSheetDialog
    /**
     * Written only by the switch listener; the share action and the selection listener read it to
     * decide whether the amount goes after the label.
     */
    var amountSwitchOn: Boolean = false
    override val viewModel: PaymentLinksViewModel by viewModel()
    private val sharedPrefsManager: SharedPrefsManager by inject()
    /**
     * Starts at -1 so the first real selection always passes the id check in onItemSelected.
     */
    var selectedItemId: Long = -1

    private fun setupViews() {
        // The description is shown until the stored flag is set; onChange writes the view's new
        // state back into preferences.
        description_view.isShowing = !sharedPrefsManager.showedPaymentDescription
        description_view.onChange = {
            sharedPrefsManager.showedPaymentDescription = it
        }
        description_view.text = sharedPrefsManager.getLabel("payment-links.description")
        add_link_btn.onClick {
            showAddLinkDialog(requireContext())
        }
        share_link_btn.onClick {
            // selectedItem is null when the adapter is empty or missing, so the share action does
            // nothing then.
            payment_link_spinner.selectedItem?.let {
                viewModel.shareLink(it.toString(), amount_et, amountSwitchOn)
            }
        }
        // Every emission builds a fresh adapter and selects the last index, e.g. three names
        // select index 2; it also registers the dropdown click again each time.
        viewModel.getLinkNames().observe(viewLifecycleOwner, Observer {
            val adapter = PaymentSpinnerAdapter(requireContext(), it)
            payment_link_spinner.adapter = adapter
            payment_link_spinner.setSelection(it.size - 1)

            dropdown_spinner_btn.onClick {
                payment_link_spinner.performClick()
            }
        })
        setupSpinnerAndSwitch(amount_et)
    }

    /**
     * selectedLabel, selectedView and amountWatcher are shared by the closures below, so the
     * switch listener and the watcher always act on the most recently selected row.
     */
    private fun setupSpinnerAndSwitch(editText: TextInputLayout) {
        var selectedLabel: String? = null
        var selectedView: TextView? = null
        var amountWatcher: TextWatcher? = null
        with(payment_link_spinner) {
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    // Events for the id already handled are ignored, so the row text and watcher
                    // are rebuilt only when the chosen item changes.
                    if (p3 != this@PaymentLinksFragment.selectedItemId) {
                        // With no row view nothing happens, and selectedItemId keeps its old
                        // value, so a later event for the same id is still processed.
                        p1?.let { it ->
                            this@PaymentLinksFragment.selectedItemId = p3
                            with(it as TextView) {
                                val length = editText.editText!!.length()
                                selectedLabel = text.toString()
                                selectedView = it
                                val newlabel = (selectedLabel + "/" + editText.editText!!.text)
                                // Worked case: label "x", amount "50" gives "x/50"; an empty
                                // amount gives "x"; with the switch off the next lines force "x"
                                // whatever the amount.
                                if (editText.editText!!.length() == 0) {
                                    text = selectedLabel.toString()
                                } else {
                                    text = newlabel
                                }

                                if (!amountSwitchOn)
                                    text = selectedLabel.toString()

                                // Keeps the row text in step with later amount edits; it does not
                                // check amountSwitchOn.
                                val watcher = object :
                                    TextWatcher {
                                    override fun beforeTextChanged(
                                        p0: CharSequence?,
                                        p1: Int,
                                        p2: Int,
                                        p3: Int
                                    ) {

                                    }

                                    override fun onTextChanged(
                                        p0: CharSequence?,
                                        p1: Int,
                                        p2: Int,
                                        p3: Int
                                    ) {

                                    }

                                    override fun afterTextChanged(p0: Editable?) {
                                        // Clearing the amount first writes "x/" and then the check
                                        // below puts back plain "x".
                                        selectedView?.text = selectedLabel + "/" + p0.toString()
                                        if (p0.isNullOrEmpty()) {
                                            selectedView?.text = selectedLabel
                                        }
                                    }

                                }
                                // Detaching the previous watcher leaves only one watcher on the
                                // field; otherwise older watchers would keep writing their own
                                // labels into earlier rows.
                                amountWatcher?.let { editText.editText!!.removeTextChangedListener(it) }
                                amountWatcher = watcher
                                editText.editText!!.addTextChangedListener(watcher)
                            }
                        }
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }

        // p1 is the new checked state; the field and its label are shown or hidden before the row
        // text is rebuilt.
        switch_amount.setOnCheckedChangeListener { p0, p1 ->
            amountTv.setVisibilityBySwitchState()
            amount_et.setVisibilityBySwitchState()

            // the link without the http prefix, with the amount appended only when requested
            val label =
                payment_link_spinner.selectedItem?.toString()?.substring(
                    resources.getString(me.obvalor.core.R.string.hint_http).length
                ) ?: ""
            val editTextValue = amount_et.editText!!.text
            val labelWithAmount = label + "/" + editTextValue
            // Off shows the bare label and on shows "label/amount", even when the amount is empty,
            // e.g. "name/".
            if (!p1) {
                amountSwitchOn = false
                selectedView?.text = label
            } else {
                amountSwitchOn = true
                selectedView?.text = labelWithAmount
            }
        }
    }

    private fun setLabels() {
        paymentLink.text = "fields.payment-link".getLabel
        requestSpecifyTv.text = "payment-links.amount-switch-label".getLabel
        amountTv.text = "fields.amount".getLabel
        input_amount.hint = "fields.amount-placeholder".getLabel
    }

    /**
     * Messages are dropped unless the dialog is visible; when shown they sit in the dialog's
     * window, anchored to its save button.
     */
    private fun showSnackbar(msg: String?, duration: Int? = null) {
        if (dialog.isShowing) {
            snack(
                msg,
                SnackbarState.WARNING,
                view = dialog.window?.decorView,
                anchorView = dialog.findViewById<View>(R.id.save),
                duration = duration
            )
        }
    }

    /**
     * Builds a new dialog each time, inflated without a parent because a bottom sheet hosts it.
     */
    @SuppressLint("InflateParams")
    fun showAddLinkDialog(context: Context) {
        dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_link, null)
        dialog.setContentView(view)

        val title = dialog.findViewById<TextView>(R.id.title)
        val editText = dialog.findViewById<PrefixEditText>(R.id.editText)
        val saveButton = dialog.findViewById<Button>(R.id.save)
        title?.text = "payment-links.add.title".getLabel
        editText?.hint = "payment-links.add.placeholder".getLabel
        saveButton?.text = "payment-links.add.submit".getLabel

        editText?.setOnCutCopyPasteListener(object :
            OnCutCopyPasteListener {
            // A paste replaces the whole field with the whitespace-stripped text and then moves
            // the cursor to its end.
            override fun onPaste(pasteText: String) {
                editText.setText(pasteText.removeAllWhiteSpaceCharacters())
                if (!editText.text.isNullOrEmpty())
                    editText.setSelection(editText.text!!.length)
            }

            override fun onCopy() {
            }

            override fun onCut() {
            }

        })

        // Empty input warns that the field is required, input failing isValidUserName warns about
        // validation, and only then is the link sent; success comes back through messageEvent.
        dialog.save.onClick {
            val username = editText?.text.toString()
            if (username.isEmpty()) {
                showSnackbar("payment-links.add.placeholder".getLabel.getRequiredField)
                return@onClick
            }
            if (!username.isValidUserName()) {
                showSnackbar("validation.username".getLabel)
                return@onClick
            }
            viewModel.addPaymentLink(username)
        }
        dialog.close.onClick {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Null when the add dialog is closed or not yet made, so snackbars fall back to the default placement.
     */
    override val snackbarCurrent: View? get() {
        if (::dialog.isInitialized && dialog.isShowing) {
            return dialog.window?.decorView
        } else {
            return null
        }
    }

    /**
     * Follows the same rule as snackbarCurrent, giving the dialog's save button as anchor only
     * while the dialog is showing.
     */
    override val snackbarAnchor: Button? get() {
        if (::dialog.isInitialized && dialog.isShowing) {
            return dialog.findViewById<Button>(R.id.save)
        } else {
            return null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("payment-links.title".getLabel)

        // On success: a success snack, the dialog is closed if shown, and the parent fragment's
        // spinner with this id is moved to the last position of this screen's adapter.
        viewModel.messageEvent.observe(viewLifecycleOwner, Observer {
            snack("messages.success".getLabel, SnackbarState.SUCCESS)
            if (dialog.isShowing) dialog.dismiss()

            val spinnerParent = requireParentFragment()
            val parentView = spinnerParent.view!!
            parentView.findViewById<SameItemReselectableSpinner>(R.id.payment_link_spinner)
                .setSelection(payment_link_spinner.adapter.count - 1)
        })

        // Errors go into the dialog as warnings while it is open, otherwise onto the screen as
        // error snacks.
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer {
            if (::dialog.isInitialized && dialog.isShowing) {
                showSnackbar(it)
            } else {
                snack(it, SnackbarState.ERROR)
            }
        })

        // Runs without animation and before setupViews attaches the selection listener.
        payment_link_spinner.setSelection(Integer.MIN_VALUE, false)
        setupViews()
        setLabels()
    }

    /**
     * Cicerone screen that returns a new fragment on every getFragment call.
     */
    class PaymentLinksFragmentFactory : SupportAppScreen() {
        override fun getFragment(): PaymentLinksFragment {
            return PaymentLinksFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so it is removed with the fragment; a
        // back press hides the keyboard if the view exists, then asks the view model to exit.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            view?.let { it.hideKeyboard() }
            viewModel.exit()
        }
    }
}

/*
 * Builds the payment request screen: a tab pager for choosing how the recipient is given, an
 * amount field, a notes field, a submit button and a history button. Page changes are pushed into
 * viewModel.selectedTab, and the starting value is set from the tab layout once the listener is in
 * place. Submitting hands validation to checkAndRequestPayment, and any FieldException it throws
 * is turned into a localized message shown in a custom snackbar. A back press hides the keyboard
 * and calls viewModel.exit.
 */
package me.obvalor.card.ui.requestPayment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_request_payment.*
import me.obvalor.core.BaseFragment
import me.obvalor.core.DecimalDigitsInputFilter
import me.obvalor.core.R
import me.obvalor.core.SnackbarState
import me.obvalor.core.extensions.onClick
import me.obvalor.core.extensions.withUSD
import me.obvalor.core.enableMultilineScrollInScrollView
import me.obvalor.core.hideKeyboard
import me.obvalor.core.save
import me.obvalor.core.setCounterLetterLength
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestPaymentFragment : BaseFragment(me.obvalor.R.layout.fragment_request_payment) {

    override val viewModel: RequestPaymentViewModel by viewModel()


    /**
     * Called last in onActivityCreated, once every view has been wired.
     */
    private fun bindLabels() {
        requests_bt.text = "request-payment.history".getLabel
        nameAmount.text = "request-payment.amount-label".getLabel
        input_link.hint  = "fields.amount-placeholder".getLabel
        nameNotes.text = "request-payment.notes-label".getLabel
        message_et.hint = "request-payment.notes-placeholder".getLabel
        send_btn.text = "request-payment.submit".getLabel
    }

    /**
     * Navigation screen that creates a new fragment instance on each getFragment call.
     */
    class Factory: SupportAppScreen() {
        override fun getFragment(): RequestPaymentFragment {
            return RequestPaymentFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("request-payment.title".getLabel)
        // Panning keeps the focused field visible by moving the window instead of resizing the
        // layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val tabs = tab_layout
        val pager = view_pager

        // The tabs are linked to the pager before the adapter is assigned, and their titles come
        // from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager)
        pager.adapter = RequestPagerAdapter(childFragmentManager)
        pager.pageMargin = resources.getDimension(me.obvalor.R.dimen.page_margin).roundToInt()

        // Turns a page position into a Tab through values()[position], which relies on the adapter
        // using the same ordinal order.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                viewModel.selectedTab.value = RequestPaymentViewModel.Tab.values()[position]
            }
        })

        // A tap on the background closes the soft keyboard.
        parent_container.onClick{
            view?.hideKeyboard()
        }

        input_link.run {
            save(viewModel.amount)
            // Assigning filters replaces any filters the field already had.
            filters = arrayOf(DecimalDigitsInputFilter())
        }
       message_et.run {
            setCounterLetterLength(counter_letters)
            enableMultilineScrollInScrollView()
            save(viewModel.notes)
        }

        // The page listener fires only on later page changes, so the starting tab is set here.
        // Position 0 is used only when tabs is null.
        viewModel.selectedTab.value = RequestPaymentViewModel.Tab.values()[tabs?.selectedTabPosition ?: 0]

        send_btn.onClick {
            // Besides validating, this call receives the localized strings used for its
            // confirmation and success steps.
            try {
                viewModel.checkAndRequestPayment(
                        askTitle = "request-payment.title".getLabel,
                        askQuestion = "messages.confirm-information".getLabel,
                        successText = "messages.success".getLabel,
                        successButton = "request-payment.history".getLabel)
            } catch (e: FieldException) {
                // This when has no else branch, so it must cover every FieldException subtype. A
                // new subtype therefore needs a message branch here. The min and max messages
                // substitute the account's limit, passed through withUSD, for {amount}.
                val message: CharSequence = when (e) {
                    is EmptyUsername -> "fields.username".getLabel.getRequiredField
                    is EmptyEmail -> "fields.email".getLabel.getRequiredField
                    is EmptyPhone -> "fields.phonenumber".getLabel.getRequiredField
                    is InvalidPhone -> "validation.phone".getLabel
                    is SomethingWrong -> "messages.error-on-server".getLabel

                    is EmptyAmount -> "fields.amount".getLabel.getRequiredField
                    is MinAmount -> "validation.minimum-amount-is".getLabel
                            .replace("{amount}", viewModel.account?.request_amount_min.toString().withUSD())
                    is MaxAmount -> "validation.maximum-amount-is".getLabel
                            .replace("{amount}", viewModel.account?.request_amount_max.toString().withUSD())
                }

                val context = this@RequestPaymentFragment.context!!
                // The snackbar starts with empty text and a transparent background, so only the
                // custom layout added below is seen. Setting the duration to 5000 ms overrides
                // LENGTH_SHORT.
                val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
                snackbar.run {
                    duration = 5000
                    view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                }
                // The snackbar view is cast to SnackbarLayout so the inflated custom view can be
                // added to it.
                val layout = snackbar.view as Snackbar.SnackbarLayout
                val snackBarView = layoutInflater.inflate(R.layout.custom_snackbar, null)
                snackBarView.run {
                    findViewById<TextView>(R.id.desc).text = message
                    // Tapping the custom view starts the slide-out animation and then dismisses
                    // the snackbar.
                    onClick {
                        layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right))
                        snackbar.dismiss()
                    }
                }
                val container = snackBarView.findViewById<View>(R.id.container)
                val title = snackBarView.findViewById<TextView>(R.id.title)
                val icon = snackBarView.findViewById<ImageView>(R.id.icon)
                // The state is fixed at WARNING, so validation messages always get the warning
                // background, the warning title and the error icon.
                when (SnackbarState.WARNING) {
                    SnackbarState.ERROR -> {
                        container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
                        title.text = "messages.error".getLabel
                        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
                    }
                    SnackbarState.WARNING -> {
                        container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
                        title.text = "messages.warning".getLabel
                        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
                    }
                    SnackbarState.SUCCESS -> {
                        container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
                        title.text = "messages.success".getLabel
                        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success))
                    }
                }
                // The custom view is inserted as the layout's first child, and the slide-in
                // animation starts before show.
                layout.addView(snackBarView, 0)
                layout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left))
                snackbar.show()
            }
        }

        requests_bt.onClick {
            viewModel.openHistory()
        }

        bindLabels()
    }

    /**
     * The back callback is registered with this fragment as its lifecycle owner, so it is tied to
     * the fragment's lifecycle and not the activity's.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            view?.let { it.hideKeyboard() }
            viewModel.exit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

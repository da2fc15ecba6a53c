/*
 * Shows one payment request, looked up by the ref id in the fragment's arguments. The flow view
 * model supplies the request and the remaining amount as LiveData. onActivityCreated observes
 * both, binding the website section, the personal section, notes and discount rows on every
 * emission. A listener on the child fragment manager clears the deposit-option discount rows when
 * RequestingMainFragment becomes current again. The notes open/closed state is stored in the view
 * model, so a new view can restore it without animation.
 */
package me.obvalor.card.ui.isRequestingPayment.flow

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager

import ru.terrakok.cicerone.android.support.SupportAppScreen

import me.obvalor.BaseFragment2
import me.obvalor.core.BaseViewModel
import me.obvalor.core.HasCollapsing
import me.obvalor.core.R
import me.obvalor.core.show
import me.obvalor.core.extensions.findViewByIdLast
import me.obvalor.core.extensions.toUriOrNull
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.card.ui.isRequestingPayment.main.RequestingMainFragment
import me.obvalor.di2.AttrIds
import me.obvalor.di2.LayoutIds2
import me.obvalor.di2.ViewIds
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequesterInfo

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class RequestingPaymentFragment: BaseFragment2(LayoutIds2.fragmentRequestingPayment), HasCollapsing {

    /**
     * Set by the app bar offset listener to totalScrollRange + verticalOffset, which is the
     * distance still left to collapse: with a range of 300, an offset of -100 gives 200, and a
     * fully collapsed bar gives 0.
     */
    override var appBarOffset: Int = 0
    // Without a ref id the flow is closed and Unit is passed on as the parameter
    override val flowViewModel: RequestingFlowViewModel by viewModel {
        parametersOf(arguments?.getString(KEY_REF_ID) ?: exit())
    }

    //  Methods
    private val onNotesClick: () -> Unit = {
        val notesContent = view?.findViewById<FrameLayout>(ViewIds.notesContent)
        val isShown = notesContent?.visibility == View.VISIBLE
        if(notesContent != null) {
            // isShown is read before the toggle, so the arrow angle and the stored flag follow the
            // old state: an open panel closes, the arrow turns back to 0 and isNotesHidden becomes
            // true.
            notesContent.isVisible = !isShown
        }
        val rotationDegree = if (isShown) 0f else 180f
        view?.findViewById<ImageView>(ViewIds.arrow)?.animate()?.rotation(rotationDegree)?.setDuration(
            300L
        )?.start()
        getRequestingFlowViewModel().isNotesHidden = isShown
    }

    /**
     * Runs on every change to the child back stack; passing null to applyDepositOptions hides both
     * requested and remaining discount rows once the main child is on top again.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        if (currentFragment() is RequestingMainFragment) {
            applyDepositOptions(null)
        }
    }

    //  Updates
    private fun updateChevron() {
        // Restores the panel from the stored flag after the view is rebuilt; it uses the same
        // angles as onNotesClick (0 closed, 180 open) with duration 0, so no animation plays.
        view?.findViewById<FrameLayout>(ViewIds.notesContent)?.let { it.isGone = getRequestingFlowViewModel().isNotesHidden }
        val rotationDeg = if(getRequestingFlowViewModel().isNotesHidden) 0f else 180f
        view?.findViewById<ImageView>(ViewIds.arrow)?.animate()?.rotation(rotationDeg)?.setDuration(0)?.start()
    }

    private fun updateLabels() {
        // Static captions from label keys; three of them get a trailing colon because a value
        // follows on the same row.
        requireView().findViewById<TextView>(ViewIds.nameIsRequesting).text = "${"request-payment.is-requesting-payment".getLabel}:"
        requireView().findViewById<TextView>(ViewIds.nameRemaining).text = "${"request-payment.amount-remaining".getLabel}:"
        requireView().findViewById<TextView>(ViewIds.nameRequestIsPaid).text = "request-payment.fully-paid".getLabel
        requireView().findViewById<TextView>(ViewIds.nameSeller).text = "request-payment.seller".getLabel
        requireView().findViewById<TextView>(ViewIds.paidName).text = "${"request-payment.amount-paid".getLabel}:"
    }

    private fun updateNotes(notes: String?) {
        // The whole notes block is hidden for null or empty notes; the same toggle lambda is
        // attached to both the title and the arrow.
        requireView().findViewById<View>(ViewIds.notesLayout).visibility = if (notes.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(ViewIds.nameNotes)?.text = "request-payment.notes-from-seller".getLabel
        view?.findViewById<TextView>(ViewIds.notesText)?.text =  notes
        view?.findViewById<TextView>(ViewIds.nameNotes)?.onClick(onNotesClick)
        view?.findViewById<ImageView>(ViewIds.arrow)?.onClick(onNotesClick)
    }

    private fun bindRequestDetails(requesterInfo: RequesterInfo) {
        // Hidden only when isWebsite is exactly true, so null counts as a personal request;
        // bindWebsiteDetails uses the inverse test, so exactly one of the two sections is visible.
        requireView().findViewById<LinearLayout>(ViewIds.personal_request).visibility = if (requesterInfo.isWebsite == true) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.seller_username).text = requesterInfo.requestSender
        requireView().findViewById<TextView>(ViewIds.amount).apply {
            text = context.getString(R.string.dollar_and_amount_float, requesterInfo.requestedAmount)
        }

        requireView().findViewById<TextView>(ViewIds.paid_amount).apply {
            text = context.getString(R.string.dollar_and_amount_float, requesterInfo.payedAmount)
        }

        requireView().findViewById<TextView>(ViewIds.remaining_amount).apply {
            text =
                context.getString(R.string.dollar_and_amount_float, requesterInfo.remainingAmount)
        }

        // Chooses between the "remaining" and "fully paid" states, e.g. remaining 0 shows
        // payed_layout and hides container, the remaining amount and its caption, while 12.5 does
        // the opposite.
        val isRemaining = requesterInfo.remainingAmount > 0

        requireView().findViewById<View>(ViewIds.container).visibility = if(isRemaining) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.payed_layout).visibility = if(!isRemaining) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.remaining_amount).visibility = if(isRemaining) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.nameRemaining).visibility = if(isRemaining) View.VISIBLE else View.GONE
        // The paid row depends only on payedAmount, so a partly paid request shows both paid and
        // remaining lines.
        requireView().findViewById<LinearLayout>(ViewIds.paid_remaining_line).visibility = if (requesterInfo.payedAmount > 0) View.VISIBLE else View.GONE

        // The status label is hidden again, with the hide animation, on each rebind; a tap reads
        // the label's current visibility and flips it.
        requireView().findViewById<SimpleDraweeView>(ViewIds.sender_status_image).apply {
            setImageURI(requesterInfo.requestSenderStatusImage.toUriOrNull, requireContext())
            setStatusLabelVisible(false)
            onClick {
                setStatusLabelVisible(requireView().findViewById<TextView>(ViewIds.button_sender_status_label).visibility != View.VISIBLE)
            }
        }

        requireView().findViewById<TextView>(ViewIds.button_sender_status_label).text = requesterInfo.requestSenderStatusLabel

        requireView().findViewById<TextView>(ViewIds.sender_fee_status).apply {
            // The fee status line appears only when that text is non-empty.
            visibility = if(requesterInfo.requestSenderFeeStatus.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = requesterInfo.requestSenderFeeStatus
        }
    }

    private fun bindWebsiteDetails(requestInfo: RequesterInfo){
        // Complement of the personal section test in bindRequestDetails.
        requireView().findViewById<LinearLayout>(ViewIds.web_request_layout).visibility = if(requestInfo.isWebsite ==  true) View.VISIBLE else View.GONE
        val logoUrl = requestInfo.websiteLogo
        requireView().findViewById<SimpleDraweeView>(ViewIds.company_logo).apply {
            // When websiteLogo is null or empty, the logo view is hidden and empty_logo_label
            // shows websiteName in its place; the two visibility tests are exact opposites.
            setImageURI(logoUrl?.toUriOrNull,requireContext())
            visibility = if(logoUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        requireView().findViewById<TextView>(ViewIds.empty_logo_label).apply {
            text = requestInfo.websiteName
            visibility = if(logoUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.web_amount_label).text = "${"fields.amount".getLabel}:"
        requireView().findViewById<TextView>(ViewIds.web_amount_value).apply {
            text = context.getString(R.string.dollar_and_amount_float, requestInfo.requestedAmount)
        }
        requireView().findViewById<TextView>(ViewIds.company_name_label).text = "website.company-name".getLabel
        requireView().findViewById<TextView>(ViewIds.company_name_value).text = requestInfo.websiteName
        requireView().findViewById<TextView>(ViewIds.notes_label).text = "request-payment.notes-on-website".getLabel
        requireView().findViewById<TextView>(ViewIds.notes_value).text = requestInfo.notes
        // Website notes are hidden when null or empty, independently of the seller notes block
        // handled in updateNotes.
        requireView().findViewById<LinearLayout>(ViewIds.notes_container).visibility = if(requestInfo.notes.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateDiscount(amount: Double?) {
        // Views are found from rootView, the top of the window's hierarchy, not this fragment's
        // own view; the discount row and amount appear only for a non-null amount from
        // remainingAmountState.
        view?.rootView.findViewByIdLast<View>(ViewIds.discount_layout)?.let { it.isVisible = (amount != null) }
        view?.rootView.findViewByIdLast<TextView>(ViewIds.discount_amount)?.apply {
            text = context.getString(R.string.dollar_and_amount_float, amount)
        }
        view?.rootView.findViewByIdLast<TextView>(ViewIds.discount_amount)?.let { it.isVisible = (amount != null) }
    }

    //  Animations
    private fun setStatusLabelVisible(isShow: Boolean) {
        // second_anim is played when showing and first_anim when hiding; visibility is set before
        // the animation starts on the label.
        val animId = if (isShow) AttrIds.second_anim else AttrIds.first_anim
        val anim = AnimationUtils.loadAnimation(context, animId)
        requireView().findViewById<TextView>(ViewIds.button_sender_status_label).apply {
            visibility = if (isShow) View.VISIBLE else View.GONE
            startAnimation(anim)
        }
    }

    //  Overrides
    override val viewModel: BaseViewModel
        get() = getRequestingFlowViewModel()

    fun exit() {
        getRequestingFlowViewModel().exit()
    }

    /**
     * Labels and the chevron are set before any data arrives; observers use viewLifecycleOwner, so
     * they stop with the view and are added again for each new view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateLabels()
        updateChevron()

        getRequestingFlowViewModel().remainingAmountState.observe(viewLifecycleOwner, Observer {
            updateDiscount(it)
        })

        getRequestingFlowViewModel().requesterInfo.observe(viewLifecycleOwner, Observer {
            // The website section is bound before the personal one, then the seller notes; show()
            // on the app bar is called only after a request has been bound.
            bindWebsiteDetails(it)
            bindRequestDetails(it)
            updateNotes(it.notes)
            requireView().findViewById<AppBarLayout>(ViewIds.appbar).show()
        })

        requireView().findViewById<AppBarLayout>(ViewIds.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            appBarOffset = appBarLayout.totalScrollRange + verticalOffset
        })

        // Removing first keeps the listener registered once when onActivityCreated runs again on
        // the same child fragment manager.
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    fun applyDepositOptions(options: DepositOptions?){
        // Each discount row depends only on its own field: options with only remaining_discounted
        // set show the remaining row and hide the requested one, and null options hide both.
        val isRequesting = options?.requested_discounted != null
        view?.findViewById<View>(ViewIds.requested_discount_layout)?.let { it.isVisible = (isRequesting) }
        view?.findViewById<TextView>(ViewIds.requested_discount_amount)?.let { it.isVisible = (isRequesting) }
        view?.findViewById<TextView>(ViewIds.requested_discount_amount)?.apply {
            text = context.getString(R.string.dollar_and_amount_float, options?.requested_discounted)
        }


        val isRemaining = options?.remaining_discounted != null
        view?.findViewById<View>(ViewIds.remaining_discount_layout)?.let { it.isVisible = (isRemaining) }
        view?.findViewById<TextView>(ViewIds.remaining_discount_amount)?.let { it.isVisible = (isRemaining) }
        view?.findViewById<TextView>(ViewIds.remaining_discount_amount)?.apply {
            text = context.getString(R.string.dollar_and_amount_float, options?.remaining_discounted)
        }
    }

    //  Dependency
    fun getRequestingFlowViewModel(): RequestingFlowViewModel = flowViewModel

    companion object {
        /**
         * The same key is written by FragmentFactory and read in the flowViewModel initializer.
         */
        private const val KEY_REF_ID = "ref_id"
    }

    /**
     * Cicerone screen that creates the fragment with the ref id in its arguments; the view model
     * reads that id when it is first created.
     */
    class FragmentFactory(private val refId: String) : SupportAppScreen() {
        override fun getFragment(): RequestingPaymentFragment {
            return RequestingPaymentFragment().apply {
                arguments = bundleOf(
                    KEY_REF_ID to refId,
                )
            }
        }
    }
}

/*
 * Drives the main payment screen: it shows the user's balances and username, sends each button tap
 * to the view model, reads scanned QR codes as links, and runs a step-by-step tutorial overlay.
 * Data flows one way: the view model's LiveData streams update the labels, the loading dialog and
 * the username sheet, and the fragment writes confirmed usernames back through the account
 * manager. The stopTutorial property is the only state shared between the tutorial and back
 * handling, because assigning it turns the back-press callback on or off. The callback is
 * registered in onAttach, the views are wired in onActivityCreated, and the account is loaded
 * afterwards in onViewStateRestored, once the observers are in place.
 */
package me.obvalor.card.ui.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.github.florent37.inlineactivityresult.kotlin.coroutines.startForResult
import kotlinx.android.synthetic.main.fragment_gift_pay.*
import me.obvalor.R
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.barcode.ScannerActivity
import me.obvalor.core.BaseFragment
import me.obvalor.core.IAppActivity
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.SnackbarState
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.show
import me.obvalor.core.showSnackbar
import me.obvalor.core.view.BlurLayout
import me.obvalor.pincode.PinCodeAction
import me.obvalor.pincode.PinCodeFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen
import timber.log.Timber
import kotlin.reflect.KProperty
import kotlin.properties.ObservableProperty

class ObvaLorFragment : BaseFragment(R.layout.fragment_gift_pay) {

    override val viewModel: ObvaLorViewModel by viewModel()
    /**
     * The sheet is built once per fragment instance from this fragment and the view model, and it
     * outlives any single view, which is why onDestroyView dismisses it.
     */
    private val userNameDialog: SetUsernameBottomSheet by lazy { SetUsernameBottomSheet(this, viewModel) }
    /**
     * Resolved from Koin on first use, with no locking around the lazy initialisation.
     */
    private val accountManager: AccountManager by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }
    private val sharedPrefsManager: SharedPrefsManager by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }
    /**
     * Holds the closure that closes the running tutorial, or null when none is shown; the delegate
     * keeps backPressCallback enabled exactly while this is non-null.
     */
    private var stopTutorial by
    SheetVisibilityDelegate(null, this)
    private var tutorialMenuItem: MenuItem? = null
    /**
     * Starts disabled so back presses go to other handlers until a tutorial opens.
     */
    private val backPressCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // The stop closure clears stopTutorial, which turns this callback off again.
                stopTutorial?.invoke()
            }
        }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        initToolbar("", true)
        // Shows the balances cached in the view model until the observers below deliver fresh
        // values.
        initBalance(viewModel.savedMainBalance, viewModel.savedPendingBalance)
        setIcon(R.drawable.ic_app_icon)
        username_tv.text = accountManager.getUserName()
        // Hides the loading dialog as the sheet appears, so the two never overlap.
        userNameDialog.setOnShowListener {
            loadingDialog.dismiss()
        }
        setupDismissListener()
        payment_links.onClick { viewModel.openMyPaymentLinks() }
        load_balance.onClick { viewModel.openLoadBalance() }
        send_payment.onClick { viewModel.openSendPayment() }
        request_payment.onClick { viewModel.openRequestPayment() }
        set_username.onClick { showUserNameSheet() }
        username_tv.onClick { showUserNameSheet() }
        scan_qr.onClick { openScanner() }
        pay_a_website.onClick { viewModel.openPayWebsite() }
        accept_payment.onClick { viewModel.openAcceptPayment() }

        viewModel.balance.observe(viewLifecycleOwner, Observer { balanceStr ->
            initBalance(balanceStr)
        })
        viewModel.pendingBalance.observe(viewLifecycleOwner, Observer { pendingBalanceStr ->
            initPendingBalance(pendingBalanceStr)
        })
        // A non-blank name is saved with an "@" prefix, and the PIN creation dialog follows only
        // if no PIN is stored yet; a null or blank name opens the sheet so the user can choose
        // one.
        viewModel.usernameEvent.observe(viewLifecycleOwner, Observer { username ->
            if (!username.isNullOrBlank()) {
                userNameDialog.setCurrentUsername(username)
                username_tv.text = "@$username"
                accountManager.saveUserName("@$username")
                if (accountManager.getPinCode() == null)
                    showPinCodeDialog(PinCodeAction.CREATE)
            } else {
                userNameDialog.show()
            }
        })
        // Only LOADING shows the loading dialog; DATA and ERROR hide it, and any other state
        // leaves it as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {
                }
            }
        })
        // A "username" key is treated as a confirmed save. For example,
        // {"username":"ann","message":"Saved"} sets the label to "@ann", stores it, closes the
        // sheet and shows "Saved" as a success snackbar.
        viewModel.fieldErrors.observe(viewLifecycleOwner, Observer {
            if (it?.containsKey("username") == true) {
                userNameDialog.setCurrentUsername(it["username"] ?: "")
                username_tv.text = "@${it["username"]}"
                accountManager.saveUserName("@${it["username"]}")
                userNameDialog.dismiss()
                val message = it["message"]
                if (message != null) {
                    showSnackbar(message, SnackbarState.SUCCESS)
                }
            }
        })
        updateLabels()
    }

    private fun updateLabels() {
        name_btn_links_tv.text = "main-screen.button-payment-links".getLabel
        name_btn_request_tv.text = "main-screen.button-request-payment".getLabel
        name_btn_send_tv.text = "main-screen.button-send-payment".getLabel
        name_btn_load_tv.text = "main-screen.button-load-balance".getLabel
        name_btn_pay_website_tv.text = "main-screen.button-website".getLabel
        name_btn_accept_tv.text = "main-screen.button-accept-payment".getLabel
        // The badge is shown only when the config has a bonus. A value of 5 reads "+5%", 0 reads
        // "0%", and -2 reads "-2%", with the minus coming from the number itself.
        val depositBonus = sharedPrefsManager.config?.depositBonus?.toInt()
        if (depositBonus != null) {
            deposit_bonus.show()

            deposit_bonus.text = "${if (depositBonus > 0) "+" else ""}${depositBonus}%"

        }
        scan_qr.text = "main-screen.scan-qr".getLabel
    }

    /**
     * While the username sheet is open, snackbars anchor to its save button so they appear above
     * the dialog; otherwise this is null.
     */
    override val snackbarAnchor: Button?
        get() = if (userNameDialog.isShowing)
            userNameDialog.findViewById<Button>(R.id.save_tv)
        else null

    /**
     * Pairs with snackbarAnchor and points at the sheet's window while the sheet is showing.
     */
    override val snackbarCurrent: View?
        get() = if (userNameDialog.isShowing)
            userNameDialog.window?.decorView
        else null

    /**
     * Shown as a child fragment tagged "pinCode"; on success it uses the label text, or the string
     * resource when the label is missing.
     */
    private fun showPinCodeDialog(pinCodeAction: PinCodeAction) {
        PinCodeFragment.create({ }, {
            showSnackbar("pincode.create.success-message".getLabel
                ?: getString(R.string.pin_code_successfully_created), SnackbarState.SUCCESS)
        }, true, actionPinCode = pinCodeAction)
            .show(childFragmentManager, "pinCode")
    }

    /**
     * Waits until the fragment is started and marks the host activity before leaving for the
     * scanner, if that activity implements IAppActivity.
     */
    private fun openScanner() {
        lifecycleScope.launchWhenStarted {
            (activity as? IAppActivity)?.notShowPinCode = true
            val intent = Intent(context, ScannerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                "Scanner title", "actions.scan-qr-code".getLabel
            )
            // Any exception while starting or awaiting the scanner is logged and the scan is
            // dropped.
            val result = try {
                startForResult(intent)
            } catch (e: Exception) {
                Timber.e(e)
                return@launchWhenStarted
            }
            // The scanned text must parse to a URI whose host matches one of the view model's two
            // hosts; any other host gets the warning snackbar.
            result.data?.getStringExtra("scanned_barcode")?.let { link ->
                val dLink = Uri.parse(link)
                val deepLinkHost = dLink.host
                val deepLinkFirstPathSegment = dLink.pathSegments
                val lastPathSegment = dLink.lastPathSegment ?: ""
                if (viewModel.deepLinkHost != deepLinkHost && viewModel.deepLinkHostWWW != deepLinkHost) {
                    showSnackbar("messages.invalid-link".getLabel, SnackbarState.WARNING)
                    return@let
                }
                // The first path segment selects the kind of link
                deepLinkFirstPathSegment?.run {
                    // For example, /u/ann/42 calls openSendPaymentFor("ann", "42"), and /u/ann
                    // passes "" as the request id. /p/abc and /b/abc pass "abc", which is the last
                    // segment. An empty path gives null here and falls through to the warning.
                    when (firstOrNull()) {
                        "u" -> {
                            val username = getOrNull(1) ?: ""
                            val requestId = getOrNull(2) ?: ""
                            viewModel.openSendPaymentFor(username, requestId)
                        }
                        "p" -> {
                            viewModel.checkRequest(lastPathSegment)
                        }
                        "b" -> {
                            viewModel.createWebsiteOrder(lastPathSegment)
                        }
                        else -> {
                            showSnackbar("messages.invalid-link".getLabel, SnackbarState.WARNING)
                        }
                    }
                }
            }
        }
    }

    private fun setupDismissListener() {
        // Forwards every dismissal of the sheet, however it was closed, to the sheet's own
        // onDismissed.
        userNameDialog.setOnDismissListener {
            userNameDialog.onDismissed()
        }
    }

    private fun showUserNameSheet() {
        // The label stores the name with "@", so "@ann" is passed to the sheet as "ann".
        userNameDialog.setCurrentUsername(username_tv.text.toString()
            .removePrefix("@"))
        userNameDialog.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gift_pay, menu)
        // The item uses a custom action view, so its click listener is set on that view directly.
        tutorialMenuItem = menu.findItem(R.id.show_tutorial)
        tutorialMenuItem?.actionView?.onClick { startTutorial() }
        tutorialMenuItem?.actionView?.findViewById<TextView>(R.id.tutorial_label)?.text =
            "actions.show-tutorial".getLabel
    }

    private fun startTutorial() {
        // The overlay goes into the activity's content root, so it covers the whole screen and not
        // just this fragment.
        val decorView = requireActivity().window.decorView
        val contentView = decorView.findViewById<ViewGroup>(android.R.id.content)

        // Inflated without a parent; addView supplies the layout params when the overlay is
        // attached.
        val overlayView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_tutorial, null) as BlurLayout
        // Removes the overlay and clears stopTutorial, which also disables the back-press
        // callback.
        val stop: () -> Unit = {
            contentView.removeView(overlayView)
            stopTutorial = null
        }
        stopTutorial = stop
        val tutorialTitle = overlayView.findViewById<TextView>(R.id.title)
        val tutorialDescription = overlayView.findViewById<TextView>(R.id.description)
        val btnSkip = overlayView.findViewById<TextView>(R.id.skip)
        val btnNext = overlayView.findViewById<TextView>(R.id.next)
        val btnClose = overlayView.findViewById<ImageView>(R.id.close)
        // Starting at -1 makes the first screen the welcome text, with the description hidden and
        // nothing focused.
        var counter = -1
        val tutorialList = listOf(
            Focus(
                R.id.user_info,
                "tutorial.main.title",
                "tutorial.main.description"
            ),

            Focus(
                R.id.payment_links,
                "tutorial.payment_link.title",
                "tutorial.payment_link.description"
            ),

            Focus(
                R.id.request_payment,
                "tutorial.android.request_payment.title",
                "tutorial.android.request_payment.description"
            ),

            Focus(
                R.id.send_payment,
                "tutorial.android.send_payment.title",
                "tutorial.android.send_payment.description"
            ),

            Focus(
                R.id.load_balance,
                "tutorial.load_balance.title",
                "tutorial.load_balance.description"
            ),

            Focus(
                R.id.pay_a_website,
                "tutorial.pay_website.title",
                "tutorial.pay_website.description"
            ),

            Focus(
                R.id.scan_qr,
                "tutorial.scan_qrcode.title",
                "tutorial.scan_qrcode.description"
            )
        )

        // These texts are for the welcome state; nextAction overwrites them from the first tap
        // onward.
        btnSkip.text = "tutorial.action.skip".getLabel
        btnNext.text = "tutorial.action.next".getLabel
        tutorialTitle.text = "tutorial.welcome".getLabel
        // Past the last item the conclusion is shown, one step later the tutorial closes
        val nextAction = {
            counter++
            val tutorialItem = tutorialList.getOrNull(counter)
            tutorialTitle.background =
                if (tutorialItem == null) ContextCompat.getDrawable(requireContext(),
                    R.drawable.background_tutorial_title)
                else null
            overlayView.focusedId = tutorialItem?.id
            val title = tutorialItem?.title?.let { it.getLabel }
                ?: "tutorial.conclusion.title".getLabel
            tutorialTitle.text = title ?: getString(R.string.tutorial_conclusion_title)
            val descriptionVisibility = if (counter > -1) View.VISIBLE else View.GONE
            tutorialDescription.visibility = descriptionVisibility
            tutorialDescription.text = tutorialItem?.description?.let { it.getLabel }
                ?: "tutorial.conclusion.description".getLabel

            btnSkip.visibility = if (tutorialItem != null) View.VISIBLE else View.GONE
            btnNext.text = "tutorial.action.next".getLabel
            if (counter == tutorialList.size) btnNext.text = "tutorial.action.finish".getLabel
            if (counter > tutorialList.size)
                stop()
        }
        // An empty click handler makes the overlay consume taps, so the screen underneath can't be
        // used during the tutorial.
        overlayView.onClick {}
        btnClose.onClick { stop() }
        btnSkip.onClick { stop() }
        // With seven items, taps 1 to 7 set counter to 0 to 6 and focus each item. Tap 8 sets
        // counter to 7, where there is no item, so the conclusion appears with the title
        // background, Skip hidden and Next renamed to Finish. Tap 9 sets counter to 8, which
        // exceeds the size and calls stop.
        btnNext.onClick { nextAction.invoke() }
        // The overlay is attached only after every view and listener is set, so it first appears
        // in the welcome state.
        contentView.addView(overlayView)
    }

    override fun onDestroyView() {
        // The sheet is a dialog of its own, not a child fragment: it would outlive this view.
        userNameDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * A Cicerone screen that creates a new instance of this fragment for each navigation.
     */
    object ObvaLorFragmentFactory : SupportAppScreen() {
        override fun getFragment(): ObvaLorFragment = ObvaLorFragment()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after onActivityCreated, so the observers are already registered when the account
        // data arrives.
        viewModel.loadAccount()
    }

    /**
     * A view id to highlight together with the label keys for its title and description.
     */
    data class Focus(val id: Int, val title: String, val description: String)

    // Back press stops the tutorial only while one is running
    private class SheetVisibilityDelegate(initialValue: (() -> Unit)?, val owner: ObvaLorFragment) :
        ObservableProperty<(() -> Unit)?>(initialValue = initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: (() -> Unit)?,
            newValue: (() -> Unit)?,
        ) {
            // Runs after every assignment, including the null written by stop, so the callback is
            // enabled only while a tutorial is open.
            owner.backPressCallback.isEnabled = newValue != null
        }
    }
}

/*
 * Base class for screens that turn their view model's message stream into feedback. In
 * onViewCreated it observes viewModel.message and, by message type, shows a custom snackbar or a
 * blocking dialog, unless the type is opted out. onResume closes the activity's shared loading
 * dialog and reports the screen to analytics. Child BaseFragments receive this fragment's router
 * when attached. Subclasses also get helpers for the toolbar, balance views and lifecycle-bound
 * LiveData.
 */
package me.obvalor.core

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import me.obvalor.PendingBalanceSheet
import me.obvalor.core.dialogFragment.ServerDownDialogFragment
import me.obvalor.core.dialogFragment.UnavailableAppDialogFragment
import me.obvalor.core.dialogFragment.UpdateAppDialogFragment
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.extensions.*
import me.obvalor.core.labelManager.getLabel

import org.koin.android.ext.android.inject

import timber.log.Timber

abstract class BaseFragment(layoutRes: Int) : Fragment(layoutRes) {

    /**
     * Holds the last dialog shown by showDialog; each new dialog replaces the reference.
     */
    private var dialogFragment: DialogFragment? = null

    protected val refreshTime = 600

    abstract val viewModel: BaseViewModel

    /**
     * Subclasses may override this to host the snackbar on another view; null makes showSnackbar
     * use the fragment's root view.
     */
    open val snackbarCurrent: View?
        get() = null
    /**
     * When non-null, showSnackbar anchors the snackbar to this view instead of the default
     * position.
     */
    open val snackbarAnchor: View?
        get() = null

    /**
     * The cast requires the host activity to implement IAppActivity; otherwise the first access,
     * at the latest in onResume, throws ClassCastException.
     */
    val loadingDialog: LoadingDialog by lazy { (activity as IAppActivity).loadingDialog }
    /**
     * Lazy, so the sheet is only built the first time a pending-balance view is tapped.
     */
    private val pendingBalanceSheet by lazy { PendingBalanceSheet(this) }

    /**
     * Message types listed here bypass the default handling in onViewCreated, leaving them for the
     * subclass.
     */
    protected open val disabledDefaultMessageHandle = listOf<MessageType>()
    /**
     * Sent to analytics as the screen name on every onResume.
     */
    protected open val screenName = this::class.simpleName
    protected val analytics by inject<FirebaseAnalytics>()

    private val sharedPrefsManager: SharedPrefsManager by inject()

    /**
     * A non-empty address is parsed and opened with a generic view intent, so whichever app
     * handles that URI opens it.
     */
    private fun openPlayStore(appUrl: String?) {
        // With no update address there is nothing to open.
        if (appUrl.isNullOrEmpty()) return
        val uri = appUrl?.let { Uri.parse(it) }
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Does nothing when the fragment has no activity. Each branch builds the dialog from the
     * message text, wires its button and shows it in a new transaction under a companion tag.
     * Update dismisses itself and opens response.url. Unavailable and server-down finish the
     * activity, so the user cannot continue.
     */
    private fun showDialog(
        response: MessageResponse,
        dialogType: DialogType
    ) {
        activity?.supportFragmentManager?.let {

            val transaction = it.beginTransaction()
            when (dialogType) {
                DialogType.APP_UPDATE -> {
                    dialogFragment = UpdateAppDialogFragment(response.message).apply {
                        onUpdateAppClick = {
                            dismiss()
                            openPlayStore(response.url)
                        }
                        show(transaction, UPDATE_APP_DIALOG)
                    }
                }
                DialogType.APP_UNAVAILABLE -> {
                    dialogFragment = UnavailableAppDialogFragment(response.message).apply {
                        onCloseAppClick = { requireActivity().finish() }
                        show(transaction, UNAVAILABLE_APP_DIALOG)
                    }
                }
                DialogType.SERVER_DOWN -> {
                    dialogFragment = ServerDownDialogFragment(response.message).apply {
                        onComeBackClick = { requireActivity().finish() }
                        show(transaction, SERVER_DOWN_DIALOG)
                    }
                }
            }
        }
    }

    protected fun getLabel(key: String) = sharedPrefsManager.getLabel(key)

    /**
     * If the fragment has no context, the title resolves to null and the string overload returns
     * without touching the toolbar.
     */
    fun initToolbar(@StringRes titleRes: Int, hideBack: Boolean = false) {
        initToolbar(context?.getString(titleRes), hideBack)
    }

    enum class DialogType {
        APP_UPDATE,
        SERVER_DOWN,
        APP_UNAVAILABLE
    }

    /**
     * An empty balanceLabel falls back to the "balance.label" label. A blank balance shows "---"
     * and skips the pending views entirely. Example: balance "12.5" with pending "" sets only the
     * main amount.
     */
    fun initBalance(balance: String?, pending: String? = "", balanceLabel: String = "") {
        val tvBalance: TextView? = view?.findViewById<TextView>(R.id.main_balance)
        val tvBalanceLabel: TextView? = view?.findViewById<TextView>(R.id.main_balance_label)

        if (balanceLabel.isEmpty()) {
            tvBalanceLabel?.text = "balance.label".getLabel
        } else {
            tvBalanceLabel?.text = balanceLabel
        }
        if (balance.isNullOrBlank()) {
            tvBalance?.text = "---"
        } else {
            tvBalance?.balanceWithDollarSymbol(balance)
            // pending
            if (pending.isNullOrEmpty()) return
            initPendingBalance(pending)
        }
    }

    /**
     * The pending label text is set before parsing. "0" or "-3" hides the amount, label and info
     * button. A non-numeric value such as "abc" is logged and leaves visibility unchanged. A
     * positive value shows all three and makes each open the pending balance sheet.
     */
    fun initPendingBalance(pending: String) {
        val tvBalance: TextView? = view?.findViewById<TextView>(R.id.pending_balance)
        val tvBalanceLabel: TextView? = view?.findViewById<TextView>(R.id.pending_balance_label)
        val btnInfo: ImageView? = view?.findViewById<ImageView>(R.id.pending_balance_popup)

        tvBalanceLabel?.text = "balance.pending-title".getLabel
        try {
            if (pending.toDouble() <= 0) {
                tvBalance?.hide()
                tvBalanceLabel?.hide()
                btnInfo?.hide()
                return
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            return
        }
        tvBalance?.pendingBalanceWithDollarSymbol(pending)

        tvBalanceLabel?.show()
        tvBalance?.show()
        btnInfo?.show()

        tvBalanceLabel?.onClick { pendingBalanceSheet.show() }
        tvBalance?.onClick { pendingBalanceSheet.show() }
        btnInfo?.onClick { pendingBalanceSheet.show() }
    }

    /**
     * Binds to viewLifecycleOwner, so it may only be called while the view exists, and the
     * observer is removed when the view is destroyed. The observer is returned so callers can
     * remove it earlier.
     */
    fun <T> LiveData<T>.observe(onChange: (T) -> Unit): Observer<T> {
        val observer = Observer<T> { onChange(it) }
        observe(viewLifecycleOwner, observer)
        return observer
    }

    /**
     * Runs for every child attached to this fragment, letting nested screens share the parent's
     * navigation.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        setRouter(childFragment)
    }

    override fun onResume() {
        super.onResume()

        // Any loading dialog still open, for example from the previous screen, is closed whenever
        // this screen comes to the front.
        loadingDialog.dismiss()

        activity?.let {
            analytics.setCurrentScreen(it, screenName, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle, so messages are handled only while the view exists.
        viewModel.message.observe(viewLifecycleOwner) { response ->
            // do not handle
            if (disabledDefaultMessageHandle.contains(response.type)) {
                // An opted-out message is passed to skipToNext instead of being shown.
                viewModel.message.skipToNext()
                return@observe
            }

            // handle message type
            when (response.type) {
                MessageType.SUCCESS -> showSnackbar(response, SnackbarState.SUCCESS)
                MessageType.WARNING -> showSnackbar(response, SnackbarState.WARNING)
                MessageType.ERROR -> showSnackbar(response, SnackbarState.ERROR)
                MessageType.UPDATE_APP_REQUIRED -> showDialog(response, DialogType.APP_UPDATE)
                MessageType.UNAVAILABLE_FOR_LEGAL_REASONS -> showDialog(
                    response,
                    DialogType.APP_UNAVAILABLE
                )
                MessageType.SERVER_DOWN -> showDialog(response, DialogType.SERVER_DOWN)
                else -> { }
            }
        }
    }

    /**
     * Uses context!! and view!!, so it throws if called while detached or before the view exists.
     * Duration is in seconds: null becomes 5 × 1000 = 5000 ms, and 3 becomes 3000 ms. The
     * transparent background lets the custom layout's own drawable show.
     */
    private fun showSnackbar(response: MessageResponse, state: SnackbarState) {
        val message = response.message
        val duration = response.duration

        val currentView = snackbarCurrent
        val anchor = snackbarAnchor
        val context = context!!
        val current = currentView ?: view!!

        val snackbar = Snackbar.make(current, "", Snackbar.LENGTH_SHORT).apply {
            setDuration((duration ?: 5) * 1000)
            this.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        }

        val layout = snackbar.view as Snackbar.SnackbarLayout
        val snackbarView = (layoutInflater.inflate(R.layout.custom_snackbar, null))
        snackbarView.findViewById<TextView>(R.id.desc).text = message

        // Tapping plays the slide-out animation and dismisses the snackbar.
        snackbarView.onClick {
            val animation = AnimationUtils
                .loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right)
            layout.startAnimation(animation)
            snackbar.dismiss()
        }

        val container = snackbarView.findViewById<View>(R.id.container)
        val title = snackbarView.findViewById<TextView>(R.id.title)
        val icon = snackbarView.findViewById<ImageView>(R.id.icon)

        // WARNING, and any other state, uses the warning background and title but the error icon.
        when (state) {
            SnackbarState.SUCCESS -> {
                container.background =
                    ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
                title.text = "messages.success".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success)
                )
            }
            SnackbarState.ERROR -> {
                container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
                title.text = "messages.error".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error)
                )
            }
            else -> {
                container.background =
                    ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
                title.text = "messages.warning".getLabel
                icon.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error)
                )
            }
        }

        // Position snackbar in host Activity the default behaviour is Coordinator Layout
        if (anchor != null) {
            snackbar.setAnchorView(anchor)
        }

        // Index 0 puts the custom view ahead of the snackbar's own children. The built-in text
        // stays empty because make was given "".
        layout.addView(snackbarView, 0)
        // Slide-in runs just before show, mirroring the slide-out on tap.
        val animation = AnimationUtils
            .loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left)
        layout.startAnimation(animation)
        snackbar.show()
    }

    /**
     * A null logo is ignored. Nothing happens if the activity is not an AppCompatActivity or has
     * no action bar.
     */
    fun setIcon(logo: Int?) {
        if (logo == null) return

        (activity as? AppCompatActivity)?.supportActionBar?.setIcon(
            ContextCompat.getDrawable(
                requireContext(),
                logo
            )
        )
    }

    /**
     * Children that are not BaseFragments are left alone. BaseFragment children get the same
     * router instance as this view model, not a new one.
     */
    open fun setRouter(childFragment: Fragment) {
        if (childFragment is BaseFragment) {
            childFragment.viewModel.router = viewModel.router
        }
    }

    /**
     * Each value emitted by the LiveData replaces the field's text and moves the cursor to the
     * end, so typing continues after the set text.
     */
    fun EditText.sync(with: MutableLiveData<String>) {
        save(with)

        with.observe(viewLifecycleOwner) {
            setText(it)
            setSelection(text.length)
        }
    }

    /**
     * A null title leaves the toolbar untouched. Otherwise the toolbar found by findViewByIdLast
     * under the window's root view becomes the support action bar. Its back arrow is shown unless
     * hideBack is true.
     */
    fun initToolbar(title: String?, hideBack: Boolean = false) {
        if (title == null) return
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(view?.rootView.findViewByIdLast(R.id.toolbar) as Toolbar?)

            supportActionBar?.apply {
                setTitle(title)
                setDisplayHomeAsUpEnabled(!hideBack)
            }
        }
    }

    /**
     * Tags that identify each dialog in the fragment manager.
     */
    companion object {
        const val SERVER_DOWN_DIALOG = "server_down_dialog"
        const val UNAVAILABLE_APP_DIALOG = "unavailable_app_dialog"
        const val UPDATE_APP_DIALOG = "update_app_dialog"
    }
}

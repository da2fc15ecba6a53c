/*
 * Loads the payment links into LiveData when created and exposes only their payment_link strings
 * for display. It also adds new links and builds a share chooser for a link. Loading and adding
 * each run in a tracked Job, so a second call made while one is active is ignored. Adding always
 * ends by cancelling any running load and reloading. Outcomes reach the UI through the state value
 * and the one-shot message and error events.
 */
package me.obvalor.card.ui.paymentLinks

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.R
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.model.PaymentLinksList
import me.obvalor.repository.ObvaLorRepository

class PaymentLinksViewModel(
    private val context: Context,
    private val repo: ObvaLorRepository
) : BaseViewModel() {

    /**
     * Handles of the running load and add, which the guards below check to refuse overlapping
     * calls.
     */
    private var loadJob: Job? = null
    private var addJob: Job? = null

    private val paymentLinks: MutableLiveData<List<PaymentLinksList>> = MutableLiveData()
    /**
     * Recomputed whenever paymentLinks gets a new list, so the names follow each successful
     * reload.
     */
    private val linkNames: LiveData<List<String>> = Transformations.map(paymentLinks) { paymentLinks ->
        paymentLinks.map { it.payment_link }
    }

    val messageEvent = SingleLiveEvent<String>()
    val errorEvent = SingleLiveEvent<String>()

    init {
        getPaymentLinksList()
    }

    fun addPaymentLink(newLink: String) {
        if (addJob?.isActive == true) return
        addJob = launch {
            _state.value = State.LOADING

            when (val result = repo.addPaymentLink(newLink)) {
                is Success -> {
                    messageEvent.value = context.getString(R.string.payment_link_added)
                    _state.value = State.DATA
                }
                is Failure -> {
                    errorEvent.value = result.error
                    _state.value = State.ERROR
                }
            }

            // Reloads after both success and failure. A load that is still running is cancelled so
            // that a fresh one starts.
            loadJob?.cancel()
            // This goes through because cancel makes loadJob's isActive false at once, which lets
            // the guard in getPaymentLinksList pass.
            getPaymentLinksList()
        }
    }

    fun getLinkNames(): LiveData<List<String>> = linkNames

    fun getPaymentLinksList() {
        if (loadJob?.isActive == true) return
        _state.value = State.LOADING

        loadJob = launch {
            when (val result = repo.getPaymentLinksList()) {
                is Success -> {
                    _state.value = State.DATA
                    paymentLinks.value = result.data
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun shareLink(link: String, editText: TextInputLayout, switchIsChecked: Boolean) {
        if (link.isEmpty()) return

        // With link "a" and field text "b" the shared text is "a/b". An empty field or an
        // unchecked switch shares just "a".
        val s = "$link/${editText.editText?.text}"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        if (editText.editText!!.length() > 0) shareIntent.putExtra(Intent.EXTRA_TEXT, s)
        else shareIntent.putExtra(Intent.EXTRA_TEXT, link)

        // Without the switch only the bare link is shared
        if (!switchIsChecked) shareIntent.putExtra(Intent.EXTRA_TEXT, link)

        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an Activity,
        // which the held Context need not be.
        val chooser: Intent = Intent.createChooser(shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "Payment Link")

        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}

/*
 * Backs a screen for one deposit cryptocurrency identified by type, loading its DepositCoin from
 * the repository and publishing it through depositCoinLiveData. The inherited _state moves from
 * LOADING to DATA or ERROR. Copy and share helpers act on an address string through the injected
 * Context, and both do nothing for an empty address.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedCryptoCurrency

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.model.DepositCoin
import java.util.concurrent.atomic.AtomicBoolean

class LoadBalanceSelectedCryptoViewModel(
    val type: String,
    val repo: ObvaLorRepository,
    private val context: Context
) : BaseViewModel() {
    /**
     * Holds the current load so that overlapping requests can be rejected.
     */
    private var loadJob: Job? = null
    private val depositCoinData = MutableLiveData<DepositCoin>()
    val depositCoinLiveData: LiveData<DepositCoin> = depositCoinData

    private val copiedState = MutableLiveData<AtomicBoolean>()


    fun copyAddress(address: String) {
        if (address.isNotEmpty()) {
            // The safe cast yields null if the service is not a ClipboardManager, in which case
            // nothing is copied and no message is posted.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.let {
                it.setPrimaryClip(
                    ClipData.newPlainText("address", address)
                )

                // Set only after the clip has been written, together with the success message.
                copiedState.value = AtomicBoolean(true)
                message.data = (
                    MessageResponse(
                        message = "messages.copied-to-clipboard".getLabel,
                        type = MessageType.SUCCESS
                    )
                )

                val clip = it.primaryClip
                clip?.getItemAt(0)

            }
        }
    }

    fun loadDepositCoin() {
        // A call made while a load is still active is dropped; once that load finishes, a new call
        // fetches again.
        if (loadJob != null && loadJob!!.isActive) {
            return
        }

        loadJob = launch {
            _state.value = State.LOADING
            val result = repo.getDepositCoin(type)
            handle(result)

            // A result that is neither Success nor Failure leaves the state at LOADING.
            if (result is Success) {
                _state.value = State.DATA
                depositCoinData.value = result.data
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    fun shareAddress(address: String) {
        if (address.isNotEmpty()) {
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, address)
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a Context that
            // may not be an Activity.
            val shareIntent = Intent.createChooser(intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }, "actions.share-to".getLabel)
            shareIntent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(shareIntent)
        }
    }

}

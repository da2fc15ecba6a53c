/*
 * Runs two-step account deletion. deleteAccount asks the repository to start deletion, stores the
 * returned message and token, and then sets done to true so the fragment opens the password sheet.
 * deleteAccountConfirm checks the password locally and sends it together with the stored token. On
 * success it sets done to false, logs out, clears saved preferences and replaces the navigation
 * root with the auth flow. Each step keeps its own job, so a second call made while one is running
 * is ignored.
 */
package me.obvalor.settings.ui.deleteAccount

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.settings.repository.SettingsRepository

class DeleteAccountViewModel(
    val repo: SettingsRepository,
    context: Context,
    private val accountManager: AccountManager,
    private val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    /**
     * A finished job no longer blocks a call; only an active one does.
     */
    private var deleteJob: Job? = null
    private var confirmJob: Job? = null

    private fun logoutUser() {
        accountManager.logout()
        sharedPrefsManager.clear()
    }

    private val mutableMessage = MutableLiveData<String>()
    val sheetMessage: LiveData<String> = mutableMessage

    /**
     * Holds the token from the first step, which the confirm request requires.
     */
    private val mutableToken = MutableLiveData<String>()
    val token: LiveData<String> = mutableToken

    // true while the password confirmation sheet should be shown
    private val mutableDone = MutableLiveData<Boolean>()
    val done: LiveData<Boolean> = mutableDone


    fun deleteAccount() {
        if (deleteJob?.isActive == true)
            return

        deleteJob = launch {
            _state.value = State.LOADING
            when (val result = repo.deleteAccount()) {
                is Success -> {
                    _state.value = State.DATA

                    // Inside apply, message and token resolve to the response's members, not to
                    // the view model's token LiveData. done is set last, so the sheet reads a
                    // message that is already stored.
                    result.data.apply {
                        mutableMessage.value = message
                        mutableToken.value = token
                        mutableDone.value = true
                    }
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun deleteAccountConfirm(password: String) {
        if (confirmJob?.isActive == true)
            return

        // An empty password triggers the required-field warning, and "abc12" (5 characters)
        // triggers the validation.password warning. Neither case starts a request.
        when {
            password.isEmpty() -> {
                warning("fields.password".getLabel.getRequiredField)
                return
            }

            password.length < 6 -> {
                warning("validation.password".getLabel)
                return
            }
        }

        confirmJob = launch {
            _state.value = State.LOADING
            // Throws if deleteAccount has not succeeded first, because no token has been stored.
            val result = repo.deleteAccountConfirm(token.value!!, password)
            // handle receives both outcomes here, whereas deleteAccount calls it only on Failure.
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    // Sets done to false so the fragment dismisses the sheet before the root
                    // screen is replaced.
                    mutableDone.value = false
                    logoutUser()
                    appRouter.newRootScreen(screens.authFlow())
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }
    fun openContact() {
        router.navigateTo(screens.contactSupport())
    }

    /**
     * Read when the sheet is bound, after done turns true; if no value is set, toString yields the
     * text "null".
     */
    val messageText: String
        get() = sheetMessage.value.toString()


}

/*
 * Runs logout in a coroutine and drives the screen state. It shows LOADING while the request runs,
 * then either DATA plus a switch to the auth flow, or ERROR.
 */
package me.obvalor.pincode

import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success

class PinCodeViewModel(
    private val repo: PinCodeRepository,
    private val accountManager: AccountManager
) : BaseViewModel() {

    fun logout() {
        launch {
            _state.setValue(State.LOADING)
            val response = repo.logout()

            handle(response)
            // Warning and the other error types are Failure subtypes, so they also end in ERROR.
            when (response) {
                is Success -> {
                    _state.setValue(State.DATA)
                    // Local account data is cleared only after the server call succeeds, and
                    // before navigation replaces the screen.
                    accountManager.logout()
                    appRouter.replaceScreen(screens.authFlow())
                }
                is Failure -> {
                    _state.setValue(State.ERROR)
                }
            }
        }
    }

    override fun exit() {
        router.exit()
    }
}

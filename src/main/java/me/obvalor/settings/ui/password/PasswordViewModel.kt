/*
 * Runs a password change request and reports its outcome through the shared state and a one-off
 * message. A call builds the three form fields into a request map, asks the repository to change
 * the password, and moves the state from LOADING to DATA or ERROR; the server's message is
 * published only on success.
 */
package me.obvalor.settings.ui.password

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.settings.repository.SettingsRepository

class PasswordViewModel(
    val repo: SettingsRepository
) : BaseViewModel() {

    private var job: Job? = null

    private val mutableMessage = SingleLiveEvent<String>()
    val messageData: LiveData<String?> = mutableMessage

    fun changePassword(
        oldPassword: String,
        newPassword: String,
        repeatPassword: String
    ) {
        // A second tap while a request is still running is ignored, so only one change request is
        // in flight at a time.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING

            val param = mapOf(
                "old_password" to oldPassword,
                "password" to newPassword,
                "password_confirmation" to repeatPassword
            )

            when (val request = repo.changePassword(param)) {
                is Success -> {
                    _state.value = State.DATA
                    mutableMessage.value = request.data.message
                }
                is Failure -> {
                    _state.value = State.ERROR
                    // Failures go to the base class's handle rather than to messageData.
                    handle(request)
                }
            }
        }
    }

}

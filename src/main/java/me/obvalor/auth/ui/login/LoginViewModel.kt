/*
 * Validates login input for the selected tab and sends it to AuthRepository, then moves to the
 * main flow on success. The fragment writes the input fields and selectedTab, then calls submit,
 * which checks the password and dispatches by tab. At most one login request runs at a time. A
 * device UID is created once, when the account manager has none.
 */
package me.obvalor.auth.ui.login

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.auth.R
import me.obvalor.auth.data.AuthRepository
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.excludeAllExceptLettersAndNumbers
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField

class LoginViewModel(
    private val context: Context,
    private val repo: AuthRepository,
    private val accountManager: AccountManager,
) : BaseViewModel() {
    /**
     * Guards login against repeated taps; while it is active, further submits are ignored.
     */
    private var loginUseCase: Job? = null
    private var deviceUidJob: Job? = null
    /**
     * 0 is username, 1 is phone, 2 is email; any other value makes submit do nothing after the
     * password checks.
     */
    var selectedTab = 0
    /**
     * A phone number must match this exact length; for example, with 10, a 9-digit number is
     * rejected.
     */
    var phoneLength = 0


    private val warningMessage = MutableLiveData<String>()

    var username = ""
    var email = ""
    var phone = ""
    var password = ""

    /**
     * The result of the creation request is ignored either way, so a failure is not retried here.
     */
    init {
        if (accountManager.getDeviceUid().isEmpty()) {
            createDeviceUid()
        }
    }

    /**
     * The phone tab validates phone but sends phoneCode to the repository.
     */
    var phoneCode = ""

    private fun submitEmail() {
        if (email.isEmpty()) {
            warning("fields.email".getLabel.getRequiredField)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            warning("validation.email".getLabel)
        } else {
            login(email, "", "")
        }
    }

    private fun submitPhone() {
        if (phone.isEmpty()) {
            warning("fields.phonenumber".getLabel.getRequiredField)
        } else if (!Patterns.PHONE.matcher(phone).matches()) {
            warning("validation.phone".getLabel)
        } else if (phone.length != phoneLength) {
            warning("validation.phone".getLabel)
        } else {
            login("", phoneCode, "")
        }
    }

    private fun submitUsername() {
        if (username.isEmpty()) {
            warning("fields.username".getLabel.getRequiredField)
        } else if (username.excludeAllExceptLettersAndNumbers().isEmpty()) {
            warning("validation.username".getLabel)
        } else {
            // Sends the filtered username; a name that filters to empty is rejected before this
            // point.
            login("", "", username.excludeAllExceptLettersAndNumbers())
        }
    }

    private fun createDeviceUid() {
        if (deviceUidJob?.isActive == true) return
        deviceUidJob = launch {
            val result = repo.createDeviceUid()
            when (result) {
                is Success -> {
                    /* no op */
                }
                is Failure -> {
                    /* no op */
                }
            }
        }
    }

    private fun login(
        email: String,
        phoneCode: String,
        username: String,
    ) {
        if (loginUseCase?.isActive == true) return
        loginUseCase = launch {
            // LOADING is set before the request so the fragment shows the dialog; DATA or ERROR
            // follows.
            _state.value = State.LOADING
            val result = repo.login(email.trim(), phoneCode, username, password)
            // The base handler sees the result before the state changes and before the navigation
            // to the main flow.
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    appRouter.newRootScreen(screens.mainFlow())
                }
                is Failure -> _state.value = State.ERROR
            }
        }
    }

    /**
     * The password is checked first: empty, or shorter than 6 characters such as "abc12", stops
     * with a warning. The localized label is used when present, with a string resource as
     * fallback.
     */
    fun submit() {
        if (password.isEmpty()) {
            warning("validation.password".getLabel ?: context.getString(R.string.please_check_all_fields))
            return
        }
        if (password.length < 6) {
            warning("validation.password".getLabel ?: context.getString(R.string.password_at_least_6_chars))
            return
        }
        when (selectedTab) {
            0 -> submitUsername()
            1 -> submitPhone()
            2 -> submitEmail()
        }
    }

    fun navigateToResetPassword() {
        router.navigateTo(screens.resetPassword())
    }

    fun navigateToRegistration() {
        // Registration replaces the current login screen, while reset password is pushed on top of
        // it.
        router.replaceScreen(screens.authRegistration())
    }
}

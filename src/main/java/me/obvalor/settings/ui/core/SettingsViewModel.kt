/*
 * Loads account details and document verification status from the repository. It exposes a UiState
 * for each of the phone, email, address and identity fields, handles logout, and sends the router
 * to the settings sub-screens. getAccount fills identityVerified and getVerificationStatus fills
 * documentStatus, and openVerified reads both fields. If openVerified runs before those loads have
 * set them, the fields are still null.
 */
package me.obvalor.settings.ui.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.PrivateLiveData
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.VerificationStatus
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.core.toBoolean
import me.obvalor.settings.repository.SettingsRepository

class SettingsViewModel(
    private val repo: SettingsRepository,
    private val accountManager: AccountManager,
    private val sharedPrefsManager: SharedPrefsManager
) : BaseViewModel() {

    private var loadJob: Job? = null

    val phoneState = PrivateLiveData<UiState>()
    val emailState = PrivateLiveData<UiState>()
    val addressState = PrivateLiveData<UiState>()
    val identityState = PrivateLiveData<UiState>()
    var documentStatus: String? = null
    var identityVerified: Boolean? = null
    var isFirstLoad: Boolean? = true

    /**
     * A blank field maps to WARNING and a filled one to DATA. For example, an empty phone "" gives
     * WARNING.
     */
    private fun Boolean.toState() =
        if (this) UiState.WARNING else UiState.DATA

    fun getAccount() {
        // A load that is still running is not started again
        if (loadJob?.isActive == true) return
        // All four field states are reset to LOADING before the job starts, so observers show
        // every field as loading.
        post(phoneState, UiState.LOADING)
        post(emailState, UiState.LOADING)
        post(addressState, UiState.LOADING)
        post(identityState, UiState.LOADING)
        loadJob = launch {
            _state.value = State.LOADING
            val result = repo.getAccountInfo()
            if (result is Success) {
                _state.value = State.DATA
                val account = result.data
                post(phoneState, account.phone.isBlank().toState())
                post(emailState, account.email.isBlank().toState())
                post(addressState, account.address.isBlank().toState())
                // The flag is negated, so an unverified identity (false) becomes true and maps to
                // WARNING.
                post(identityState, (!account.identity_verified.toBoolean).toState())
                identityVerified = account.identity_verified.toBoolean
            } else if (result is Failure) {
                _state.value = State.ERROR
                handle(result)
            }
        }
    }

    /**
     * Unlike getAccount, this method does not check for a running load. Each call starts a new
     * coroutine, and it never sets State.LOADING.
     */
    fun getVerificationStatus() {
        launch {
            val result = repo.getDocument()
            if (result is Success) {
                _state.value = State.DATA
                // If the result carries no data, documentStatus becomes null.
                documentStatus = result.data?.status
            } else if (result is Failure) {
                _state.value = State.ERROR
                handle(result)
            }
        }
    }

    fun logout() {
        launch {
            _state.value = State.LOADING
            val result = repo.logout()
            // handle receives the result before the branch, on both Success and Failure.
            handle(result)
            if (result is Success) {
                _state.value = State.DATA
                // The account is logged out first, then the screen is replaced with the auth flow,
                // then the preferences are cleared.
                accountManager.logout()
                appRouter.replaceScreen(screens.authFlow())
                sharedPrefsManager.clear()
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    fun openLocalization() {
        router.navigateTo(screens.localization())
    }

    fun openPhone() {
        router.navigateTo(screens.phone())
    }

    fun openAddress() {
        router.navigateTo(screens.address())
    }

    fun openEmail() {
        router.navigateTo(screens.email())
    }

    fun openPassword() {
        router.navigateTo(screens.password())
    }

    fun openDeleteAccount() {
        router.navigateTo(screens.deleteAccount())
    }

    fun openContactSupport() {
        router.navigateTo(screens.contactSupport())
    }

    fun openFaq() {
        router.navigateTo(screens.faq())
    }

    fun openPrivacyPolicy() {
        router.navigateTo(screens.privacyPolicy())
    }

    fun openTermsOfService() {
        router.navigateTo(screens.termsOfService())
    }

    fun openFeeSettings() {
        router.navigateTo(screens.feeSettings())
    }

    /**
     * A true identityVerified wins whatever documentStatus holds. If identityVerified is false or
     * null, "pending" gives STATUS_PENDING and "rejected" gives STATUS_REJECTED. Any other string,
     * or null, passes a null status.
     */
    fun openVerified() {
        val status = when {
            identityVerified == true -> VerificationStatus.STATUS_VERIFIED
            documentStatus == "pending" -> VerificationStatus.STATUS_PENDING
            documentStatus == "rejected" -> VerificationStatus.STATUS_REJECTED
            else -> null
        }
        router.navigateTo(screens.obvaLorVerified(status))
    }

    /**
     * WARNING marks a field that is blank, or an identity that is not verified.
     */
    enum class UiState {
        LOADING,
        DATA,
        WARNING
    }
}

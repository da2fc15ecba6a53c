/*
 * Backs an email-contacts settings screen: each public method launches a coroutine that calls one
 * SettingsRepository endpoint and publishes the outcome through LiveData. Screen-wide progress
 * goes through the inherited _state, while the email list reports through its own LoadState so it
 * can load alongside other requests. Add, delete, set-primary and verify share currentJob, so a
 * call is ignored while an earlier one of them is still active. The list and account loads skip
 * that check.
 */
package me.obvalor.settings.ui.contact.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.settings.repository.SettingsRepository
import me.obvalor.contacts.switchmap.AddContactResult
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success

class EmailViewModel(val repository: SettingsRepository) : BaseViewModel() {


    /**
     * Used only by loadEmailList, so list progress never touches the shared _state.
     */
    enum class LoadState { LOADING, DATA, ERROR }

    /**
     * Receives add results and also verify failures, so its observer sees both flows.
     */
    private val contactLiveData = MutableLiveData<AddContactResult>()
    val contactState: LiveData<AddContactResult> = contactLiveData
    private val emailEvent = SingleLiveEvent<String>()
    val emailState: LiveData<String?> = emailEvent
    private val emailListEvent = SingleLiveEvent<List<String>>()
    val emailListState: LiveData<List<String>?> = emailListEvent
    private val primaryEvent = SingleLiveEvent<String>()
    val primaryState: LiveData<String?> = primaryEvent
    private val loadStateEvent = SingleLiveEvent<LoadState>()
    val loadState: LiveData<LoadState?> = loadStateEvent
    private val accountEmailEvent = SingleLiveEvent<String>()
    val accountEmail: LiveData<String?> = accountEmailEvent
    private val deletedPosition = SingleLiveEvent<Int>()
    val deletedPositionData: SingleLiveEvent<Int> = deletedPosition
    private val deleteError = SingleLiveEvent<String>()
    val deleteErrorEvent: SingleLiveEvent<String> = deleteError

    // Only one add, delete, verify or primary request runs at a time.
    private var currentJob: Job? = null

    fun addEmail(email: String) {
        // A repeat call while the job runs is dropped without any signal. Once the job completes,
        // either way, isActive is false and the next call proceeds.
        if (currentJob?.isActive == true) return
        currentJob = launch {
            _state.value = State.LOADING
            val body = mapOf("email" to email)
            when (val response = repository.addEmail(body)) {

                is Success -> {

                    _state.value = State.DATA
                    contactLiveData.value = AddContactResult.Success(response.data)
                    setVerifyToken(response.data.verifyToken)
                }
                is Failure -> {
                    contactLiveData.value = AddContactResult.Failure(response.error)
                    _state.value = State.ERROR
                }
            }
        }
    }

    // The token is accepted but not kept.
    fun setVerifyToken(verifyToken: String) {

    }

    fun deleteEmail(email: String, position: Int) {
        if (currentJob?.isActive == true) return
        currentJob = launch {
            val body = mapOf("email" to email)
            when (val response = repository.deleteEmail(body)) {
                is Success -> {
                    // The position is the caller's list index and is published as given. No list
                    // held here is changed.
                    deletedPositionData.value = position
                    handle(response)
                }
                is Failure -> {
                    // _state passes through DATA before ERROR, with the error text published
                    // between the two.
                    _state.value = State.DATA
                    deleteErrorEvent.value = response.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun loadEmailList() {
        // Not stored in currentJob, so this can run during another request, and repeated calls can
        // overlap.
        launch {
            loadStateEvent.value = LoadState.LOADING
            when (val response = repository.emailList()) {
                is Success -> {
                    loadStateEvent.value = LoadState.DATA
                    emailListEvent.value = response.data
                }
                is Failure -> {
                    loadStateEvent.value = LoadState.ERROR
                    handle(response)
                }
            }
        }
    }

    fun loadAccount() {
        // Unlike the other methods, LOADING is set before the coroutine starts, so observers see
        // it as soon as the call returns.
        _state.value = State.LOADING
        launch {

            when (val response = repository.getAccountInfo()) {
                is Success -> {

                    _state.value = State.DATA
                    // Only the email field of the account info is passed on.
                    accountEmailEvent.value = response.data.email

                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(response)
                }
            }

        }
    }

    fun setPrimaryEmail(email: String) {
        if (currentJob?.isActive == true) return
        currentJob = launch {
            _state.value = State.LOADING
            val body = mapOf("email" to email)
            when (val response = repository.setPrimaryEmail(body)) {
                is Success -> {
                    _state.value = State.DATA
                    primaryEvent.value = response.data.message
                }
                is Failure -> {
                    // Here handle runs before ERROR is set, the reverse of the order loadAccount
                    // uses.
                    handle(response)
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun verifyEmail(code: String, email: String, verifyToken: String) {
        if (currentJob?.isActive == true) return
        currentJob = launch {
            _state.value = State.LOADING
            // The address goes under "contact" rather than "email". The caller supplies
            // verifyToken, which can come from the data in AddContactResult.Success.
            val body = mapOf("contact" to email, "verify_code" to code, "verify_token" to verifyToken)
            when (val response = repository.verifyContact(body)) {

                is Success -> {

                    _state.value = State.DATA
                    emailEvent.value = response.data.message
                }

                is Failure -> {

                    // A verify failure is reported as an AddContactResult.Failure on contactState,
                    // while a success goes to emailState instead.
                    contactLiveData.value = AddContactResult.Failure(response.error)
                    _state.value = State.ERROR
                }
            }
        }
    }

}

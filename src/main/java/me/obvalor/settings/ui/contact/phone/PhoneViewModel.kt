/*
 * Drives the phone-contacts settings screen by calling SettingsRepository and turning each Success
 * or Failure into LiveData values or one-shot events for the UI. Add, delete, set-primary and
 * verify all share the job field, so only one of them runs at a time and calls made while it is
 * active are dropped. The two loads are not gated by job. Add and verify failures both go to the
 * contact result stream, while delete failures go to the error event.
 */
package me.obvalor.settings.ui.contact.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SingleLiveEvent
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.contacts.switchmap.AddContactResult
import me.obvalor.settings.repository.SettingsRepository

class PhoneViewModel(private val repository: SettingsRepository) : BaseViewModel() {

    /**
     * Status for loadPhoneList only, kept apart from the shared _state so list loading does not
     * change the state that the other requests report.
     */
    enum class LoadStatus{
        LOADING, DATA, ERROR
    }

    // Running add/delete/verify/set-primary request; a new one is ignored while it is active
    private var job: Job? = null

    private val _contactResult = MutableLiveData<AddContactResult>()
    private val _message = SingleLiveEvent<String>()
    private val _phoneList = SingleLiveEvent<List<String>>()
    private val _primaryMessage = SingleLiveEvent<String>()
    private val _loadStatus = SingleLiveEvent<LoadStatus>()
    private val _accountPhone = SingleLiveEvent<String>()
    private val _errorMessageEvent = SingleLiveEvent<String>()
    private val _deletePosition = SingleLiveEvent<Int>()

    /**
     * Assigned only after a successful addPhone; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var verifyToken: String

    val deletePosition: SingleLiveEvent<Int> = _deletePosition

    val accountPhone: LiveData<String?> = _accountPhone

    fun getContactResult(): LiveData<AddContactResult> = _contactResult

    fun getErrorMessageEvent(): SingleLiveEvent<String> = _errorMessageEvent

    fun getPhoneList(): LiveData<List<String>?> = _phoneList

    fun getLoadStatus(): LiveData<LoadStatus?> = _loadStatus

    fun getVerifyMessage(): LiveData<String?> = _message

    fun getPrimaryMessage(): LiveData<String?> = _primaryMessage

    fun addPhone(num: String) {
        if (job?.isActive == true) return

        job = launch {
            _state.value = State.LOADING
            // The request body is a single-entry map keyed "phone"; deletePhone and
            // setPrimaryPhone build the same shape.
            val result = repository.addPhone(mapOf("phone" to num))
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    _contactResult.value = AddContactResult.Success(result.data)
                    // The token is stored after the success result is posted, so observers get the
                    // result before this property is set.
                    verifyToken = result.data.verifyToken
                }
                is Failure -> {
                    _contactResult.value = AddContactResult.Failure(result.error)
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun deletePhone(num: String, position: Int) {
        if (job?.isActive == true) return

        job = launch {
            val result = repository.deletePhone(mapOf("phone" to num))
            when (result) {
                is Success -> {
                    // The position is posted only on success, so the UI removes the row at that
                    // index only after the server accepted the delete.
                    handle(result)
                    _state.value = State.DATA
                    _deletePosition.value = position
                }

                is Failure-> {
                    // The error text goes out as a one-shot event rather than through handle, so
                    // it is not redelivered after a configuration change.
                    _errorMessageEvent.value = result.error
                    _state.value = State.ERROR
                }

            }
        }
    }

    fun loadAccount() {
        // Not gated by job, so this can overlap a running add or delete and both write _state.
        launch {
            _state.value = State.LOADING
            val result = repository.getAccountInfo()
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    val account = result.data
                    _accountPhone.value = account.phone
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    fun loadPhoneList() {
        launch {
            // Only _loadStatus is updated here, never _state, so screens watching _state see no
            // loading for the list.
            _loadStatus.value = LoadStatus.LOADING
            val result = repository.phoneList()

            when (result) {
                is Success -> {
                    _loadStatus.value = LoadStatus.DATA
                    _phoneList.value = result.data
                }
                is Failure -> {
                    _loadStatus.value = LoadStatus.ERROR
                    handle(result)
                }
            }
        }
    }

    fun setPrimaryPhone(number: String) {
        if (job?.isActive == true) return

        job = launch {
            // Success only posts the server message and failure only calls handle; _state is never
            // changed.
            val result = repository.setPrimaryPhone(mapOf("phone" to number))
            when (result) {
                is Success -> {
                    _primaryMessage.value = result.data.message
                }

                is Failure-> handle(result)

            }
        }
    }

    /**
     * The verifyToken parameter shadows the property of the same name, so the stored token is not
     * used unless the caller passes it in.
     */
    fun verifyPhone(code: String, phone: String, verifyToken: String) {
        if (job?.isActive == true) return

        job = launch {
            _state.value = State.LOADING
            val result = repository.verifyContact(
                mapOf(
                    "contact" to phone,
                    "verify_code" to code,
                    "verify_token" to verifyToken
                )
            )
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    _message.value = result.data.message
                }
                is Failure -> {
                    _state.value = State.ERROR
                    // Failure goes to the same _contactResult stream as a failed addPhone, so one
                    // observer handles both.
                    _contactResult.value = AddContactResult.Failure(result.error)
                }
            }
        }
    }
}

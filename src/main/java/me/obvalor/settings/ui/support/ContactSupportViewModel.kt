/*
 * Backs the contact-support form: the account's email, the list of attached file URIs, and
 * sending. Attachments are kept as URIs and mapped into grid items with a trailing camera tile.
 * Sending first uploads any attachments, then posts the message with the returned image ids,
 * driving the shared state through LOADING to DATA or ERROR.
 */
package me.obvalor.settings.ui.support

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.settings.repository.SettingsRepository

class ContactSupportViewModel(private val repo: SettingsRepository) : BaseViewModel() {

    private var sendJob: Job? = null

    /**
     * Null while no account is stored.
     */
    val email = repo.getAccountLive().map { account -> account?.email }

    private val attachments = MutableLiveData<List<Uri>>()

    /**
     * The camera tile is always appended last, so an empty list still shows it.
     */
    val attachmentItems: LiveData<List<ListItem>> = attachments.map {
        (it.orEmpty().map { uri -> UriItem(uri) } + CameraItem)
    }

    init {
        // Seeds the list so the grid shows the camera tile before anything is picked.
        attachments.value = emptyList()
    }

    /**
     * The same URI can be added twice; removeAttachment then drops only the first copy.
     */
    fun addAttachment(value: Uri) { attachments.value = attachments.value.orEmpty() + value }

    fun clearAttachments() { attachments.value = emptyList() }

    fun removeAttachment(uri: Uri) { attachments.value = attachments.value.orEmpty() - uri }

    fun sendMessage(
        email: String,
        subject: String,
        message: String
    ) {
        if (sendJob?.isActive == true) return
        // Set before launching, so the state changes even before the coroutine starts.
        _state.value = State.LOADING
        sendJob = launch {

            // The attached images are uploaded first; the message then refers to their ids. A
            // message without attachments needs no upload (a multipart request needs a part).
            val images = attachments.value.orEmpty()
            val imageIds = if (images.isEmpty()) emptyList() else
                when (val response = repo.upload(images)) {
                    is Success -> response.data.imageIds
                    is Failure -> {
                        _state.value = State.ERROR
                        handle(response, BaseViewModel.HandleType.FAILURE)
                        // An upload failure ends the send; the message itself is not posted.
                        return@launch
                    }
                }

            val response = repo.support(
                email = email,
                subject = subject,
                message = message,
                attachments = imageIds
            )
            // Handled for both outcomes before the state is set.
            handle(response)

            if (response is Success) {
                _state.value = State.DATA
            } else if (response is Failure<*>) {
                _state.value = State.ERROR
            }
        }
    }

}

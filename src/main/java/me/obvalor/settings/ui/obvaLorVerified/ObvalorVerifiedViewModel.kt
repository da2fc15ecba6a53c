/*
 * Holds the state of an identity-verification form. It loads the saved document and the list of
 * document types from the settings repository when built. The screen then uploads photos, sets
 * dates and the type, and submits the assembled document. All edits are folded into the single
 * document copy, either in the setters or as a side effect of the photo LiveData maps. Each call
 * sets the shared _state from BaseViewModel, and a Job field for each of load, type load and
 * submit keeps that call from running twice at once.
 */
package me.obvalor.settings.ui.obvaLorVerified

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.map
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.VerificationStatus
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.Success
import me.obvalor.settings.repository.SettingsRepository
import me.obvalor.model.Document
import me.obvalor.model.DocumentType
import me.obvalor.network.ImageRepository
import timber.log.Timber

class ObvalorVerifiedViewModel(
    var userStatus: VerificationStatus? = null, context: Context,
    val repo: SettingsRepository,
    private val imageRepository: ImageRepository
) : BaseViewModel() {
    /**
     * apiName is the type string sent with each upload through uploadImage.
     */
    enum class PhotoType(val apiName: String) {
        FRONT_ID("front_id"), BACK_ID("back_id"), SELFIE("selfie")
    }

    /**
     * Pairs the server image id with the local uri to display; two values are equal only when both
     * parts match.
     */
    class PhotoUploaded(val id: String, val uri: String) {
        override fun equals(other: Any?) = other is PhotoUploaded && id == other.id && uri == other.uri
        override fun hashCode() = (id.hashCode() * 31) + uri.hashCode()

        override fun toString(): String {
            return "PhotoUploaded(id=$id, uri=$uri)"
        }
    }

    private val _status = MutableLiveData<VerificationStatus>()
    val status: LiveData<VerificationStatus>
        get() = _status

    private val _documentTypes = MutableLiveData<List<DocumentType>>()
    val documentTypeLabels: LiveData<List<String>> = Transformations.map(_documentTypes, DocumentTypeLabels)

    private val _firstName = MutableLiveData<String>()
    val firstName: LiveData<String>
        get() = _firstName

    private val _lastName = MutableLiveData<String>()
    val lastName: LiveData<String>
        get() = _lastName

    private val _selfie = MutableLiveData<PhotoUploaded>()
    /**
     * The document is updated only when this map runs, which LiveData does only while selfie has
     * an active observer. An empty id, as set by loadDocument for a missing image, is stored as
     * null rather than an empty string.
     */
    val selfie = _selfie.map {
        document = document?.copy(img_selfie = it.id.ifEmpty { null })
        it.uri
    }

    private val _front = MutableLiveData<PhotoUploaded>()
    /**
     * Same rule as selfie, applied to the front image id.
     */
    val front = _front.map {
        document = document?.copy(img_front = it.id.ifEmpty { null })
        it.uri
    }

    private val _back = MutableLiveData<PhotoUploaded>()
    /**
     * Same rule as selfie, applied to the back image id.
     */
    val back = _back.map {
        document = document?.copy(img_back = it.id.ifEmpty { null })
        it.uri
    }

    private val _birthDate = MutableLiveData<String?>()
    /**
     * Observers see the formatted form, while _birthDate keeps the raw value that is also written
     * to document.
     */
    val birthDate: LiveData<String> = Transformations.map(_birthDate, BirthDateFormatter)

    private val _expiryDate = MutableLiveData<String?>()
    val expiryDate: LiveData<String> = Transformations.map(_expiryDate, ExpiryDateFormatter)

    private val _documentNumber = MutableLiveData<String>()
    val documentNumber: LiveData<String>
        get() = _documentNumber

    /**
     * The form being assembled. loadDocument replaces it whole; every other change goes through
     * copy, so each setter keeps the fields set before it.
     */
    var document: Document? = null

    private var submitJob: Job? = null
    private var documentTypeJob: Job? = null
    private var documentJob: Job? = null


    init {
        val current = MutableLiveData<Any>()
        // Starts with an empty Document so the copy calls in the setters have something to update
        // before loadDocument finishes.
        document = Document()
        loadDocument()
        loadDocumentType()
    }

    /**
     * Reads the status field of the saved document. For example, "pending" becomes STATUS_PENDING,
     * and any other value, or a null document, posts null.
     */
    private fun loadVerificationStatus() {
        launch {
            when (val result = repo.getDocument()) {
                is Success -> {
                    _state.value = State.DATA
                    _status.value = when (result.data?.status) {
                        "verified" -> VerificationStatus.STATUS_VERIFIED
                        "pending" -> VerificationStatus.STATUS_PENDING
                        "rejected" -> VerificationStatus.STATUS_REJECTED
                        else -> null

                    }
                }
                is Failure -> {
                    _state.value = State.ERROR
                    handle(result)
                }
            }
        }
    }

    /**
     * Uploads the image and, on success, routes the returned id to the LiveData for its type. The
     * state returns to DATA after either outcome, so a failure ends at DATA once handle has run.
     */
    fun sendPhoto(type: PhotoType, image: File, uri: String) {
        launch {
            _state.value = State.LOADING
            val result = imageRepository.uploadImage(image, type.apiName)
            when (result) {
                is Success -> {
                    val id = result.data.image_id
                    when (type) {
                        PhotoType.FRONT_ID -> {
                            _front.value = PhotoUploaded(id, uri)
                        }
                        PhotoType.BACK_ID -> {
                            _back.value = PhotoUploaded(id, uri)
                        }
                        PhotoType.SELFIE -> {
                            _selfie.value = PhotoUploaded(id, uri)
                        }
                    }
                }
                is Failure -> {
                    handle(result, HandleType.FAILURE)
                }
            }
            _state.value = State.DATA
        }
    }

    fun setBirthDate(date: String) {
        _birthDate.value = date
        document = document?.copy(date_of_birth = date)
    }

    /**
     * If the types are not loaded yet or no label matches, doc_type becomes null.
     */
    fun setDocType(docType: String) {
        // The spinner shows labels; the document carries the matching type value.
        document = document?.copy(doc_type = _documentTypes.value?.firstOrNull { it.label == docType }?.value)
    }

    fun setExpiryDate(date: String) {
        _expiryDate.value = date
        document = document?.copy(expiry_date = date)
    }

    /**
     * The form fields are copied into document before the duplicate check. A call during an active
     * submit still records them but sends nothing new.
     */
    fun submitDocument(firstName: String, lastName: String, documentNumber: String) {
        document = document?.copy(
            name_first = firstName,
            name_last = lastName,
            doc_number = documentNumber
        )
        if (submitJob?.isActive == true) return
        if (document == null) return
        submitJob = launch {
            _state.value = State.LOADING
            val result = repo.submitDocument(document!!)
            // handle sees both outcomes. On success the status is reloaded so that status reflects
            // the server's answer.
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    loadVerificationStatus()
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun loadDocument() {
        // A second call while a load is running is ignored.
        if (documentJob?.isActive == true) return
        documentJob = launch {
            _state.value = State.LOADING
            val result = repo.getDocument()
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    result.data?.let {
                        // Overwrites any edits made before the response arrived, then pushes each
                        // field to its LiveData. The photo entries carry an empty uri because only
                        // ids come back.
                        document = it
                        _firstName.value = it.name_first
                        _lastName.value = it.name_last
                        _selfie.value = PhotoUploaded(it.img_selfie ?: "", "")
                        _back.value = PhotoUploaded(it.img_back ?: "", "")
                        _front.value = PhotoUploaded(it.img_front ?: "", "")
                        _birthDate.value = it.date_of_birth
                        _expiryDate.value = it.expiry_date
                        _documentNumber.value = it.doc_number
                    }
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

    /**
     * Does not set LOADING. The loaded types feed both documentTypeLabels and the label lookup in
     * setDocType.
     */
    fun loadDocumentType() {
        if (documentTypeJob?.isActive == true) return
        documentTypeJob = launch {
            val result = repo.getDocumentType()
            handle(result)
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    _documentTypes.value = result.data
                    // Logs the first label at debug level; an empty list logs nothing.
                    result.data.firstOrNull()?.let { Timber.d(it.label) }
                }
                is Failure -> {
                    _state.value = State.ERROR
                }
            }
        }
    }

}

package me.obvalor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.LegalReasonsError
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Result
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.extensions.extractMessageResponse
import me.obvalor.core.navigation.GPRouter
import me.obvalor.core.navigation.Screens
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.Router

/**
 * Base of every screen's view model: screen state, one-shot messages that BaseFragment shows, the
 * router its fragment hands over, and coroutines cancelled with the view model.
 */
abstract class BaseViewModel : ViewModel(), CoroutineScope, KoinComponent {
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    val message = PrivateSingleEvent<MessageResponse>()

    /**
     * Set by the fragment that owns this view model (BaseFragment.setRouter) before it navigates.
     */
    open lateinit var router: Router

    val appRouter: GPRouter by inject(named(CR_APP_ROUTER))
    val mainRouter: Router get() = get(named(CR_MAIN_ROUTER))
    val screens: Screens by inject()

    protected var <T> PrivateLiveData<T>.data: T?
        get() = this.value
        set(value) {
            @Suppress("UNCHECKED_CAST")
            this.set(value as T)
        }

    protected fun <T> update(liveData: PrivateLiveData<T>, change: (T?) -> T) {
        liveData.set(change(liveData.value))
    }

    protected fun <T> post(liveData: PrivateLiveData<T>, value: T) {
        liveData.post(value)
    }

    /**
     * Shows a result's message: each failure class has its own message type; a success shows
     * the message its answer carries, if any.
     */
    fun handle(result: Result<*, *>) {
        val (response, type) = when (result) {
            is Error -> result.messageResponse to MessageType.ERROR
            is Warning -> result.messageResponse to MessageType.WARNING
            is UpdateAppError -> result.messageResponse to MessageType.UPDATE_APP_REQUIRED
            is LegalReasonsError -> result.messageResponse to MessageType.UNAVAILABLE_FOR_LEGAL_REASONS
            is ServerDownError -> result.messageResponse to MessageType.SERVER_DOWN
            // A success shows the server's message when its answer carries one.
            is Success -> (result.data?.extractMessageResponse() ?: return) to MessageType.SUCCESS
            else -> return
        }
        message.data = response.copy(type = type)
    }

    /**
     * How handle reads a result: FAILURE shows a plain failure's text as an error as well.
     */
    enum class HandleType { FAILURE }

    fun handle(result: Result<*, *>, type: HandleType) {
        if (type == HandleType.FAILURE && result is Failure<*> && result::class == Failure::class) {
            error(result.error.toString())
        } else {
            handle(result)
        }
    }

    fun error(text: String) {
        message.data = MessageResponse(text, type = MessageType.ERROR)
    }

    fun warning(text: String) {
        message.data = MessageResponse(text, type = MessageType.WARNING)
    }

    open fun exit() {
        router.exit()
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}

package me.obvalor.core

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.o1
import kotlinx.coroutines.t0
import org.koin.core.KoinComponent

abstract class BaseActivityViewModel : ViewModel(), CoroutineScope, KoinComponent {
    private val job = o1.b(null, 1, null)

    /**
     * Every coroutine launched here runs under job, so cancelling it in onCleared stops them all.
     */
    override val coroutineContext: CoroutineContext
        get() = t0.c().plus(job)

    protected var <T> PrivateLiveData<T>.data: T?
        get() = this.value
        set(value) {
            this.set(value)
        }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}

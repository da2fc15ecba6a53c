/*
 * Base ViewModel that acts as a coroutine scope on the main dispatcher. Its coroutines are tied to
 * one Job, which onCleared cancels, stopping every coroutine launched from it.
 */
package me.obvalor.core

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent

abstract class BaseActivityViewModel : ViewModel(), CoroutineScope, KoinComponent {
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(job)

    /**
     * Reads value and writes through set on a PrivateLiveData.
     */
    protected var <T> PrivateLiveData<T>.data: T?
        get() = this.value
        set(value) {
            this.set(value as T)
        }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}

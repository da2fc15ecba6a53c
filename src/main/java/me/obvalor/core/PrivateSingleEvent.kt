/*
 * LiveData that marks each set value as pending and passes it to an observer only while it is
 * still pending.
 */
package me.obvalor.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class PrivateSingleEvent<T>: PrivateLiveData<T>{

    private val pending: AtomicBoolean = AtomicBoolean(false)

    constructor():super()

    constructor(data: T): this() {
        set(data)
    }


    // Each value set is delivered only once
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer<T> {
            // compareAndSet clears the flag, so with several observers only the first one called
            // gets the value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Marks a value as pending and returns whether one already was.
     */
    fun skipToNext(): Boolean {
        return pending.getAndSet(true)
    }

}

/*
 * Delivers each set value to observers at most once. setValue raises the pending flag, and every
 * wrapped observer clears it with compareAndSet before forwarding, so only the first observer to
 * run receives the value. Observers that attach later get no repeated delivery.
 */
package me.obvalor.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/*
* 	SingleLiveEvent — это кастомный класс, который помогает обрабатывать данные, которые
* 	должны обрабатываться лишь один раз(выполняет Event)
 */
class SingleLiveEvent<T> : MutableLiveData<T?>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        super.observe(owner, object : Observer<T?> {
            override fun onChanged(t: T?) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t)
                }
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}

/*
 * Merges several LiveData sources into one value: SourceObserver writes each source's latest value
 * into its slot of datas, and combine reruns on every change.
 */
package me.obvalor.core.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

internal class CombinedLiveData<T>(
    vararg liveDatas: LiveData<*>,
    internal val combine: (data: Array<Any?>) -> T
) : MediatorLiveData<T>() {

    /**
     * Slots start as null, so combine sees null for any source that has not emitted yet.
     */
    internal val datas: Array<Any?> = arrayOfNulls(liveDatas.size)

    init {
        for ((index, data) in liveDatas.withIndex()) {
            addSource(data, SourceObserver(index, this))
        }
    }
}

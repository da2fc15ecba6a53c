/*
 * Stores a source's new value in its slot, then recomputes the combined value from every slot.
 */
package me.obvalor.core.extensions

import androidx.lifecycle.Observer

internal class SourceObserver<T>(
    private val index: Int,
    private val combined: CombinedLiveData<T>
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        combined.datas[index] = value
        combined.value = combined.combine(combined.datas)
    }
}

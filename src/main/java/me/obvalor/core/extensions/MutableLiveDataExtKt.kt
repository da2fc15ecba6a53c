/*
 * Sets value to the lambda's result, run with the current value as receiver.
 */
package me.obvalor.core.extensions

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.update(update: T.() -> T) {
    value = (value as T).update()
}

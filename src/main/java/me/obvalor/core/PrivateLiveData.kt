/*
 * LiveData whose setters are internal, so only this module can post or set values.
 */
package me.obvalor.core

import androidx.lifecycle.LiveData

open class PrivateLiveData<T> : LiveData<T> {

    constructor()

    constructor(value: T) : this() {
        set(value)
    }

    internal fun post(value: T) {
        postValue(value)
    }

    internal fun set(value: T) {
        setValue(value)
    }
}

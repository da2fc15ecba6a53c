/*
 * Builds property delegates that hand each newly assigned value to a callback, either after or
 * before the value is stored.
 */
package me.obvalor.core.extensions

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// property observers in kotlin. Implementation part.
fun <T> didSet(initial: T, on: (T) -> Unit): ReadWriteProperty<Any?, T> {
    return object : ObservableProperty<T>(initial) {

        /**
         * Fires on every assignment, even when the new value equals the old one.
         */
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) = on(newValue)
    }
}

// property observers in kotlin. Implementation part.
fun <T> willSet(initial: T, on: (T) -> Unit): ReadWriteProperty<Any?, T> {
    return object : ObservableProperty<T>(initial) {

        /**
         * Always returns true, so no assignment is vetoed; on runs before the new value is stored.
         */
        override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T) = true
            .also { on(newValue) }
    }
}

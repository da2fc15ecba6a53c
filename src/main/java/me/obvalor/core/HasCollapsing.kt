/*
 * Marks a type that keeps an app bar offset that callers can read and change.
 */
package me.obvalor.core

interface HasCollapsing {
    var appBarOffset: Int
}

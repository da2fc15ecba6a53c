/*
 * Names the two axes along which something can be hidden.
 */
package me.obvalor.core

enum class HideDirection {
    HORIZONTAL,
    VERTICAL
}

/*
 * Lists the four states a screen's data can be in.
 */
package me.obvalor.core

enum class State {
    LOADING, DATA, ERROR, EMPTY
}

/*
 * Enum listing three load states: LOADING, DATA and ERROR.
 */
package me.obvalor.card.ui.sendPayment

enum class LoadState {
    LOADING, DATA, ERROR
}

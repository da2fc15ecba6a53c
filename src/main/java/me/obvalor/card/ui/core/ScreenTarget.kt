/*
 * Chooses which of the two screens the shared load-balance/accept-payment destination shows.
 */
package me.obvalor.card.ui.core

import java.io.Serializable

enum class ScreenTarget : Serializable {
    LOAD_BALANCE_SCREEN,
    ACCEPT_PAYMENT_SCREEN
}

/*
 * Optional image strings for each action kind, each null when not supplied.
 */
package me.obvalor.core.filter

data class ConfirmationImages(
        val request: String? = null,
        val send: String? = null,
        val load: String? = null,
        val paywithcard: String? = null,
        val paywithbalance: String? = null
)

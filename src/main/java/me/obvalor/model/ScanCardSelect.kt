package me.obvalor.model

import java.io.Serializable

/**
 * The number, PIN and UPC picked from a scanned card, handed back to the card form.
 */
class ScanCardSelect(
    var cardNumber: String? = null,
    var cardPin: String? = null,
    var cardUpc: String? = null,
    var isShowError: Boolean = false
) : Serializable

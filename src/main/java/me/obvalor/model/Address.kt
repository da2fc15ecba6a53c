/*
 * Mutable, all non-null address strings that callers can edit in place.
 */
package me.obvalor.model

data class Address(
    var address: String,
    var address2: String,
    var zip: String,
    var country: String,
    var state: String,
    var city: String,
)

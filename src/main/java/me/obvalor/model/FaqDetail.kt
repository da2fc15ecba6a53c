/*
 * Holds a locale and a type string together as one immutable value.
 */
package me.obvalor.model

data class FaqDetail(val locale: String, val type: String)

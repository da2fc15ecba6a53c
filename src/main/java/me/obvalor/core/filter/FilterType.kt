/*
 * Kinds of list the filter dialog's adapter is built for.
 */
package me.obvalor.core.filter

enum class FilterType {
    TRANSACTION, WITHDRAWAL, REQUEST, NOTIFICATION
}

/*
 * Sealed base for withdrawal list entries, so a when over its subtypes can be exhaustive.
 */
package me.obvalor.core.filter

sealed class WithdrawalItem

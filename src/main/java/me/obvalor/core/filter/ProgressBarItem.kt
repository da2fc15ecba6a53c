/*
 * A single shared withdrawal-list entry that carries no data.
 */
package me.obvalor.core.filter

internal object ProgressBarItem : WithdrawalItem()

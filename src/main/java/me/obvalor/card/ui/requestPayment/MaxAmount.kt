/*
 * Signals an amount above the account's maximum request amount.
 */
package me.obvalor.card.ui.requestPayment

class MaxAmount: FieldException()

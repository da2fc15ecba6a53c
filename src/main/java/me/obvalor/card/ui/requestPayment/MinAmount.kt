/*
 * Signals an amount below the account's minimum request amount.
 */
package me.obvalor.card.ui.requestPayment

class MinAmount: FieldException()

/*
 * Signals a missing or non-numeric amount in the payment request form.
 */
package me.obvalor.card.ui.requestPayment

class EmptyAmount: FieldException()

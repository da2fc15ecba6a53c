/*
 * Signals that the phone tab is selected but the phone is not flagged valid.
 */
package me.obvalor.card.ui.requestPayment

class InvalidPhone: FieldException()

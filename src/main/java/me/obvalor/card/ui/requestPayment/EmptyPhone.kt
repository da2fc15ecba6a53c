/*
 * Signals that the phone tab is selected but its input is blank.
 */
package me.obvalor.card.ui.requestPayment

class EmptyPhone: FieldException()

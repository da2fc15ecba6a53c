/*
 * Signals that the email tab is selected but its input is blank.
 */
package me.obvalor.card.ui.requestPayment

class EmptyEmail: FieldException()

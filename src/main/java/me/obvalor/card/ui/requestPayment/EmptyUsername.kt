/*
 * Signals that the username tab is selected but its input is blank.
 */
package me.obvalor.card.ui.requestPayment

class EmptyUsername: FieldException()

/*
 * Sealed parent of the request form's validation errors, so callers can match every case
 * exhaustively.
 */
package me.obvalor.card.ui.requestPayment

sealed class FieldException: Exception()

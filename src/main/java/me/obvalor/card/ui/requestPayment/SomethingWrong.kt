/*
 * A further validation failure case under the sealed FieldException parent.
 */
package me.obvalor.card.ui.requestPayment

class SomethingWrong: FieldException()

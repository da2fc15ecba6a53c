/*
 * Enum of three send methods: USER_NAME, SMS and EMAIL.
 */
package me.obvalor.card.ui.sendPayment

enum class SendMethod {
    USER_NAME, SMS, EMAIL
}

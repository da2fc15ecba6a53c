/*
 * Enum with three constants: TAB_EMAIL, TAB_SMS and PAGE_SET_PASSWORD.
 */
package me.obvalor.core

enum class AuthEventsTypes {
    TAB_EMAIL, TAB_SMS, PAGE_SET_PASSWORD
}

/*
 * Two kinds of contact a sheet can target: phone or email.
 */
package me.obvalor.contactsheet

enum class ContactType2 {
    PHONE, EMAIL
}

package me.obvalor.core

/**
 * Which kind of contact a contact sheet adds or deletes.
 */
enum class ContactType {
    PHONE, EMAIL
}

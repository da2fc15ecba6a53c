/*
 * Pairs a type string with an integer id; as a plain class, it compares by identity.
 */
package me.obvalor.model

class CheckNewNotificationsRequest(val type: String, val id: Int)

/*
 * Holds either a successful AddContact or a failure's error message.
 */
package me.obvalor.contacts.switchmap

import me.obvalor.model.AddContact

sealed class AddContactResult {
    data class Success(val data: AddContact): AddContactResult()
    data class Failure(val errorMessage: String): AddContactResult()
}

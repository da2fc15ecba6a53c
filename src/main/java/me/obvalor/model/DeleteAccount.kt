/*
 * Account deletion payload; the token is serialized under the JSON key delete_account_token.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class DeleteAccount(@Json(name = "delete_account_token") val token: String = "", val message: String = "", val password: String = "")

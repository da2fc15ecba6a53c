/*
 * Carries two text labels, each mapped by Moshi from a dotted JSON key.
 */
package me.obvalor.model

import com.squareup.moshi.Json

data class LabelList(
    @Json(name = "button.login")
    val buttonLogin: String,
    @Json(name = "have.account")
    val haveAccount: String
)

/*
 * One entry of the locale_list array, with local_name mapped to localName.
 */
package me.obvalor.core.filter

import com.squareup.moshi.Json

data class ConfigLocale(val locale: String, val code: String, val name: String, @Json(name = "local_name") val  localName: String)

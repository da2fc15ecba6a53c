/*
 * Same shape as ConfigNotification, filled from the request_types object.
 */
package me.obvalor.core.filter

data class ConfigRequest(val status: List<ConfigStatus>, val type: List<ConfigType>)

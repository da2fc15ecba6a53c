/*
 * Groups the status and type lists parsed from notification_types.
 */
package me.obvalor.core.filter

data class ConfigNotification(val status: List<ConfigStatus>, val type: List<ConfigType>)

/*
 * Wraps a single device identifier string.
 */
package me.obvalor.model

data class DeviceUid(
    val device_uid: String
)

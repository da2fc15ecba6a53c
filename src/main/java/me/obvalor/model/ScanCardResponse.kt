/*
 * Wraps the scan result under the JSON key data.
 */
package me.obvalor.model

data class ScanCardResponse(val data:ScanCardData)

/*
 * Holds the status and type option lists used to filter transactions.
 */
package me.obvalor.core.filter

data class ConfigTransaction(
        val status: List<ConfigStatus>,
        val type: List<ConfigType>
)

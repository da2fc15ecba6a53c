/*
 * Holds the status and type option lists used to filter withdrawals, shaped like
 * ConfigTransaction.
 */
package me.obvalor.core.filter

data class ConfigWithdrawal(
        val status: List<ConfigStatus>,
        val type: List<ConfigType>
)

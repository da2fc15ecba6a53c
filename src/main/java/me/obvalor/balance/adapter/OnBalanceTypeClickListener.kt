/*
 * Callback through which BalanceTypeAdapter reports the balance type of a tapped row.
 */
package me.obvalor.balance.adapter

interface OnBalanceTypeClickListener {
    fun onBalanceTypeClick(balanceType: BalanceType)
}

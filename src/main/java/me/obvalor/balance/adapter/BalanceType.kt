/*
 * Names the two balance kinds a balance-type click can report.
 */
package me.obvalor.balance.adapter

enum class BalanceType {
    GIFT_CARD,
    CRYPTO_CURRENCY
}

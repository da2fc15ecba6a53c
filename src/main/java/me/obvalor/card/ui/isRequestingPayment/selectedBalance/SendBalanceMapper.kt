/*
 * Parses an account's send_balance text into a Double, giving 0.0 when it won't parse.
 */
package me.obvalor.card.ui.isRequestingPayment.selectedBalance

import androidx.arch.core.util.Function
import me.obvalor.core.domain.Account

internal object SendBalanceMapper : Function<Account, Any> {
    override fun apply(account: Account): Any = account.send_balance.toDoubleOrNull()
        ?: 0.0
}

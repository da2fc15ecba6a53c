/*
 * Registers the transaction repository and two view models with Koin for injection.
 */
package me.obvalor.res.transaction

import me.obvalor.transaction.repository.TransactionRepository
import me.obvalor.transaction.ui.core.TransactionViewModel
import me.obvalor.transaction.ui.flow.TransactionsFlowViewModel
import org.koin.androidx.experimental.dsl.viewModel
import org.koin.dsl.module
import org.koin.experimental.builder.factory

// Instances are built reflectively from each class's first constructor
val appModule = module {
    // A factory builds a new repository for every lookup instead of sharing one.
    factory<TransactionRepository>()
    viewModel<TransactionsFlowViewModel>()
    viewModel<TransactionViewModel>()
}

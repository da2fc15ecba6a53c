/*
 * The withdrawal repository and view models are registered with Koin.
 */
package me.obvalor.withdrawal

import me.obvalor.core.filter.ConfigWithdrawalOption
import me.obvalor.withdrawal.repository.WithdrawalRepository
import me.obvalor.withdrawal.ui.core.WithdrawalViewModel
import me.obvalor.withdrawal.ui.flow.WithdrawalFlowViewModel
import me.obvalor.withdrawal.ui.history.WithdrawalHistoryViewModel
import me.obvalor.withdrawal.ui.withdrawalFields.WithdrawalFieldsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The withdrawal repository and view models; the fields screen is given the option it shows.
 */
fun getWithdrawalModule(): Module = module {
    // This is a factory, so each view model that asks for it gets a new repository and none share
    // its state.
    factory { WithdrawalRepository(androidContext(), get(), get()) }
    viewModel { WithdrawalFlowViewModel() }
    viewModel { WithdrawalViewModel(get(), get(), get()) }
    viewModel { WithdrawalHistoryViewModel(get()) }
    // The option is not in the graph, so the caller must pass it as a parameter when it obtains
    // this view model, or resolution fails.
    viewModel { (option: ConfigWithdrawalOption) ->
        WithdrawalFieldsViewModel(option, androidContext(), get(), get(), get())
    }
}

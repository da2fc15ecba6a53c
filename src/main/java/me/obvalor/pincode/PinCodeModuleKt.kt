/*
 * Koin gives a new PinCodeRepository per injection and a constructor-built PinCodeViewModel.
 */
package me.obvalor.pincode

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.koin.experimental.builder.create

val pinCodeModule = module {
    factory { create<PinCodeRepository>() }
    viewModel { create<PinCodeViewModel>() }
}

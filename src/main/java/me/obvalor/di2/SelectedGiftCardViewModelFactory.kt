package me.obvalor.di2

import android.content.Context
import kotlin.jvm.functions.Function2
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.di2.repository.AppRepository
import me.obvalor.network.ImageRepository

/**
 * Takes the same inputs as LoadBalanceSelectedGiftCardViewModelFactory, but passes ImageRepository
 * where that factory passes Resources.
 */
class SelectedGiftCardViewModelFactory : Function2<k.a.c.l.a, k.a.c.i.a, SelectedGiftCardViewModel> {

        /**
         * selectedStoreId is read from params. Context, AppRepository, ImageRepository and
         * SharedPrefsManager all come from scope.
         */
        override fun invoke(scope: k.a.c.l.a, params: k.a.c.i.a): SelectedGiftCardViewModel =
                SelectedGiftCardViewModel(
                        context = scope.h(Context::class, null, null),
                        selectedStoreId = params.a(),
                        appRepository = scope.h(AppRepository::class, null, null),
                        imageRepository = scope.h(ImageRepository::class, null, null),
                        sharedPrefsManager = scope.h(SharedPrefsManager::class, null, null)
                )
}

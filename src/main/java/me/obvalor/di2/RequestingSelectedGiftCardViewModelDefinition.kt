package me.obvalor.di2

import android.content.Context
import android.content.res.Resources
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingSelectedGiftCardViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingSelectedGiftCardViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingSelectedGiftCardViewModel {
        // refId and type are both String casts, so exchanging their sources goes unnoticed. The
        // four dependencies are looked up only after all three casts succeed.
        return RequestingSelectedGiftCardViewModel(
            refId = p2.a() as String,
            requestingInfo = p2.b() as RequestingInfo,
            type = p2.c() as String,
            context = p1.h(Context::class, null, null) as Context,
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository,
            resources = p1.h(Resources::class, null, null) as Resources,
            prefs = p1.h(SharedPrefsManager::class, null, null) as SharedPrefsManager
        )
    }
}

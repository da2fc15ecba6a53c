/*
 * Wires the authentication feature into Koin, giving it its own navigation stack nested under the
 * app router, plus its repository and screen view models. The auth router and navigator holder
 * both come from one shared Cicerone, so screens navigate through the router while the host
 * attaches its navigator to the holder.
 */
package me.obvalor.auth

import me.obvalor.auth.ui.AuthFlowViewModel
import me.obvalor.auth.ui.login.LoginViewModel
import me.obvalor.auth.ui.registration.RegistrationViewModel
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.auth.ui.termsOfUse.TermsOfUseViewModel
import me.obvalor.auth.ui.welcome.WelcomeViewModel
import me.obvalor.core.CR_APP_ROUTER
import me.obvalor.core.CR_AUTH
import me.obvalor.core.CR_AUTH_HOLDER
import me.obvalor.core.CR_AUTH_ROUTER
import me.obvalor.core.navigation.GPRouter
import me.obvalor.auth.data.AuthRepository
import org.koin.androidx.experimental.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.experimental.builder.factory
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder

val authModule = module {
    // Being single, this Cicerone is created once, on first lookup. It needs the CR_APP_ROUTER
    // definition present, which GPRouter receives as its parent.
    single<Cicerone<GPRouter>>(named(CR_AUTH)) {
        val parentRouter: GPRouter = get<GPRouter>(named(CR_APP_ROUTER))
        Cicerone.create(GPRouter(parentRouter))
    }
    single<GPRouter>(named(CR_AUTH_ROUTER)) {
        val cicerone: Cicerone<GPRouter> = get<Cicerone<GPRouter>>(named(CR_AUTH))
        cicerone.router
    }
    single<NavigatorHolder>(named(CR_AUTH_HOLDER)) {
        val cicerone: Cicerone<GPRouter> = get<Cicerone<GPRouter>>(named(CR_AUTH))
        cicerone.navigatorHolder
    }

    // Instances below are built by reflection from their public constructor,
    // with every constructor argument resolved by type from the scope.
    factory<AuthRepository>()

    // Each view model is kept per ViewModel owner and survives configuration changes, while the
    // factory above yields a new repository on every lookup.
    viewModel<LoginViewModel>()
    viewModel<WelcomeViewModel>()
    viewModel<RegistrationViewModel>()
    viewModel<AuthFlowViewModel>()
    viewModel<TermsOfUseViewModel>()
    viewModel<ResetPasswordViewModel>()
}

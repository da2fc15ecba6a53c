/*
 * Replaces the intro screen with login, so Back does not return to it.
 */
package me.obvalor.auth.ui.welcome

import me.obvalor.core.BaseViewModel

class WelcomeViewModel(
) : BaseViewModel() {

    fun openLogin() {
        router.replaceScreen(screens.authLogin())
    }
}

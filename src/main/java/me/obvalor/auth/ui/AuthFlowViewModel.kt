/*
 * Starts the authentication flow with the welcome screen as its root.
 */
package me.obvalor.auth.ui

import me.obvalor.FlowViewModel

class AuthFlowViewModel : FlowViewModel() {
    init {
        ciceroneRouter.newRootScreen(screens.authWelcome())
    }
}

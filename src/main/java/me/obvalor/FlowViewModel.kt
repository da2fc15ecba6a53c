package me.obvalor

import me.obvalor.core.BaseViewModel
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

open class FlowViewModel : BaseViewModel() {

    private val cicerone: Cicerone<Router> = Cicerone.create()

    open val navigatorHolder: NavigatorHolder = cicerone.navigatorHolder

    open val ciceroneRouter: Router = cicerone.router

    /** Called by the flow fragment (BaseFragment2.onAttach) each time it is attached. */
    open fun initNavigation() {}
}

package me.obvalor

import me.obvalor.core.BaseViewModel
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

open class FlowViewModel : BaseViewModel() {

    private val cicerone: Cicerone<Router> = Cicerone.create()

    open val navigatorHolder: NavigatorHolder = cicerone.navigatorHolder

    open val ciceroneRouter: Router = cicerone.router

    /**
     * initNavigation runs from this constructor, so an override runs before its subclass's own
     * properties are initialised.
     */
    init {
        initNavigation()
    }

    open fun initNavigation() {}
}

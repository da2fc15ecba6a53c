package me.obvalor.core.navigation

import ru.terrakok.cicerone.Router

/**
 * A router that knows the router of the flow that holds it (null for the app's own router).
 */
class GPRouter(val parentRouter: GPRouter?) : Router()

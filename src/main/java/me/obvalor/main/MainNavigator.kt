/*
 * Shows Cicerone screens as fragments in one container and keeps localStackCopy in step with the
 * fragment back stack by recording one screen key per back stack entry. Forward and Replace both
 * look up the fragment by its screen key tag, prepare the transaction through
 * setupFragmentTransaction and fill the container through replaceWith. Forward always pushes an
 * entry. Replace pops the top entry first, or swaps the root without pushing when the copy is
 * empty. currentScreenKey reads the copy's top.
 */
package me.obvalor.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import me.obvalor.FragmentNavigator
import ru.terrakok.cicerone.android.support.SupportAppScreen
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

class MainNavigator(
    activity: FragmentActivity,
    fragmentManager: FragmentManager,
    containerId: Int,
    onExit: () -> Unit
) : FragmentNavigator(activity, fragmentManager, containerId, onExit) {

    override fun fragmentForward(command: Forward) {
        // Any screen type other than SupportAppScreen makes this cast throw.
        val screen = command.screen as SupportAppScreen
        val fragmentParams = screen.fragmentParams

        // The lookup works because replaceWith tags each fragment with its screen key.
        var nextFragment = fragmentManager.findFragmentByTag(screen.screenKey)
        // An existing fragment with this tag is reused. A new one is created only when no
        // fragment params are given.
        if (nextFragment == null && fragmentParams == null) {
            nextFragment = createFragment(screen)
        }
        val transaction = fragmentManager.beginTransaction()
        // The fragment still in the container is passed as the outgoing one, and nextFragment may
        // be null here when fragment params are given.
        setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), nextFragment, transaction)
        transaction.replaceWith(screen, nextFragment)
        transaction.addToBackStack(screen.screenKey)
        transaction.commit()
        // The entry is named by the same key added here, so forwarding A then B leaves the copy as
        // [A, B].
        localStackCopy.add(screen.screenKey)
    }

    override fun fragmentReplace(command: Replace) {
        val screen = command.screen as SupportAppScreen
        val fragmentParams = screen.fragmentParams

        var nextFragment = fragmentManager.findFragmentByTag(screen.screenKey)
        if (nextFragment == null && fragmentParams == null) {
            nextFragment = createFragment(screen)
        }
        if (localStackCopy.size > 0) {
            // The pop runs immediately, so the top entry is gone before the new transaction
            // starts; with [A, B], replacing with C gives [A, C].
            fragmentManager.popBackStackImmediate()
            localStackCopy.removeLast()
            val transaction = fragmentManager.beginTransaction()
            setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), nextFragment, transaction)
            transaction.replaceWith(screen, nextFragment)
            transaction.addToBackStack(screen.screenKey)
            transaction.commit()

            localStackCopy.add(screen.screenKey)
        } else {
            // With an empty copy only the root is replaced, so no entry is pushed and the copy
            // stays empty.
            val transaction = fragmentManager.beginTransaction()
            setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), nextFragment, transaction)
            transaction.replaceWith(screen, nextFragment)
            transaction.commit()
        }
    }

    // With fragment params the container gets a new instance of their class; otherwise the given
    // fragment, not null then, since it was either found or created.
    private fun FragmentTransaction.replaceWith(screen: SupportAppScreen, fragment: Fragment?) {
        val fragmentParams = screen.fragmentParams
        if (fragmentParams != null) {
            replace(containerId, fragmentParams.fragmentClass, fragmentParams.arguments, screen.screenKey)
        } else {
            replace(containerId, fragment!!, screen.screenKey)
        }
    }

    /**
     * Null while localStackCopy is empty, that is while only the root screen is shown.
     */
    val currentScreenKey: String? get() = localStackCopy.lastOrNull()
}

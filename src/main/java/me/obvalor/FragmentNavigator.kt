/*
 * Adapts SupportAppNavigator for nested flows. Every fragment transaction allows reordering.
 * Command batches run on a later looper pass, with exceptions logged. The base activity back is
 * replaced by the supplied onExit.
 */
package me.obvalor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import ru.terrakok.cicerone.commands.Command
import timber.log.Timber

open class FragmentNavigator(
    activity: FragmentActivity,
    fm: FragmentManager,
    containerId: Int,
    private val onExit: () -> Unit
) : SupportAppNavigator(activity, fm, containerId) {

    override fun setupFragmentTransaction(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction
    ) {
        // The base setup is not called, so allowing reordering is the only setup any command gets.
        fragmentTransaction.setReorderingAllowed(true)
    }

    override fun applyCommands(commands: Array<Command>) {
        // Posted to run later on this thread's looper; any Exception from super.applyCommands goes to Timber.e
        // instead of propagating.
        android.os.Handler().post {
            try {
                super.applyCommands(commands)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * BaseFragment2 supplies its onExit here, so this exits through flowViewModel.router rather
     * than acting on the activity.
     */
    override fun activityBack() {
        onExit.invoke()
    }
}

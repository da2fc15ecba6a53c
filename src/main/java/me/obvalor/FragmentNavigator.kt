package me.obvalor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

open class FragmentNavigator(
    activity: FragmentActivity,
    fm: FragmentManager,
    containerId: Int,
    private val onExit: () -> Unit
) : l.a.a.h.a.b(activity, fm, containerId) {

    override fun t(
        command: l.a.a.i.c,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction
    ) {
        // Lets the FragmentManager reorder operations within each transaction.
        fragmentTransaction.setReorderingAllowed(true)
    }

    override fun a(commands: Array<l.a.a.i.c>) {
        // Posted to run later on this thread's looper; any Exception from super.a goes to m.a.a.c
        // instead of propagating.
        android.os.Handler().post {
            try {
                super.a(commands)
            } catch (e: Exception) {
                m.a.a.c(e)
            }
        }
    }

    override fun b() {
        onExit.invoke()
    }
}

package me.obvalor.auth.ui.resetPassword.email

import androidx.fragment.app.Fragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.BaseViewModel

/**
 * Supplies the lazy initializer; fragment and ownerFragment normally refer to the same instance.
 */
internal class ViewModelResolver(
    private val fragment: Fragment,
    private val qualifier: k.a.c.j.a?,
    private val parameters: (() -> Any?)?,
    private val ownerFragment: SetPasswordFragment
) : () -> BaseViewModel {
    // Uses the parent fragment's store when there is one, else the fragment's own
    override fun invoke(): BaseViewModel = k.a.a.a.a.a.a(fragment).e().m()?.let {
        // The trailing !! throws if the lookup before ?.let returns null.
        k.a.b.a.g.a.b(
            it,
            k.a.b.a.b(
                ResetPasswordViewModel::class,
                qualifier,
                parameters,
                null,
                ownerFragment.parentFragment?.viewModelStore ?: fragment.viewModelStore,
                null
            )
        ) as BaseViewModel
    }!!
}

package me.obvalor.auth.ui.resetPassword

class ResetPasswordViewModelInitializer(
    private val owner: androidx.lifecycle.d0,
    private val qualifier: k.a.c.j.a? = null,
    private val parameters: (() -> Any?)? = null,
) : Function0<ResetPasswordViewModel> {
    /**
     * This is called once by the fragment's lazy delegate. The owner, qualifier and parameters are
     * passed through unchanged.
     */
    override operator fun invoke() = k.a.b.a.e.a.a.b(owner, ResetPasswordViewModel::class, qualifier, parameters)
}

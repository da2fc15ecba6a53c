package me.obvalor

import timber.log.Timber
import android.util.Log
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import me.obvalor.core.exception.ObvaLorException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CrashlyticsTree : Timber.Tree(), KoinComponent {

    private val crashlytics: FirebaseCrashlytics by inject()

    private fun isNetworkError(t: Throwable?): Boolean {
        return t is SocketTimeoutException
                || t is UnknownHostException
                || t is FirebaseNetworkException
    }

    override fun log(priority: Int, tag: String?, msg: String, t: Throwable?) {
        // Connectivity problems are not reported, also when wrapped as suppressed or cause
        if (isNetworkError(t)) return

        // Only the first suppressed throwable and the direct cause are checked, not deeper chains.
        val suppressedThrowable = t?.suppressed?.getOrNull(0)

        if (isNetworkError(suppressedThrowable)) return
        if (isNetworkError(t?.cause)) return

        // With no throwable, the log fields are wrapped in a ObvaLorException so the entry is
        // still recorded.
        if (t == null) {
            val msgException = ObvaLorException("priority: $priority, tag: $tag, msg: $msg")
            crashlytics.recordException(msgException)
        } else {
            crashlytics.recordException(t)
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority == Log.ERROR
}

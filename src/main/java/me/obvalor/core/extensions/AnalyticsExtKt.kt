package me.obvalor.core.extensions

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics

import org.koin.core.context.GlobalContext

fun logClickEvent(name: CharSequence?) {
    // When Koin is not started, no event is logged. A null name is logged as Unknown Button.
    val analytics = GlobalContext.getOrNull()?.let { koin ->
        koin.get<FirebaseAnalytics>()
    }
    analytics?.logEvent(
        /* name = */ "button_click",
        /* params = */ bundleOf("button_name" to (name ?: "Unknown Button"))
    )
}

package me.obvalor.core.extensions

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics

import k.a.c.d.d_2

fun logClickEvent(name: CharSequence?) {
    // When d_2.b.c() yields null, no event is logged. A null name is logged as Unknown Button.
    val analytics = d_2.b.c()?.let { koin ->
        koin.e().j().h(FirebaseAnalytics::class, null, null) as FirebaseAnalytics
    }
    analytics?.logEvent(
        /* name = */ "button_click",
        /* params = */ bundleOf("button_name" to (name ?: "Unknown Button"))
    )
}

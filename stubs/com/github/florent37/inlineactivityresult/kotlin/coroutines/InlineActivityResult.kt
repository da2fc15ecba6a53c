// Stands in for the inline activity result library's coroutine form
// (com.github.florent37.inlineactivityresult.kotlin.coroutines.startForResult): suspends until the started activity
// returns; a result other than RESULT_OK is thrown as InlineActivityResultException.
package com.github.florent37.inlineactivityresult.kotlin.coroutines

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.github.florent37.inlineactivityresult.InlineActivityResult
import com.github.florent37.inlineactivityresult.Result
import com.github.florent37.inlineactivityresult.kotlin.InlineActivityResultException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Fragment.startForResult(intent: Intent): Result = suspendCancellableCoroutine { continuation ->
    InlineActivityResult.startForResult(this, intent) { result ->
        if (!continuation.isActive) return@startForResult
        if (result.resultCode == Activity.RESULT_OK) {
            continuation.resume(result)
        } else {
            continuation.resumeWithException(InlineActivityResultException(result))
        }
    }
}

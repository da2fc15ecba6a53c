// Stands in for the inline activity result library (com.github.florent37.inlineactivityresult.InlineActivityResult):
// starts an activity for its result from a fragment through a headless child fragment, which hands the result to the
// callback and removes itself.
package com.github.florent37.inlineactivityresult

import android.content.Intent
import androidx.fragment.app.Fragment

object InlineActivityResult {
    private const val TAG = "inline_activity_result"

    fun startForResult(fragment: Fragment, intent: Intent, callback: (Result) -> Unit) {
        val resultFragment = ActivityResultFragment()
        resultFragment.callback = callback
        fragment.childFragmentManager.beginTransaction().add(resultFragment, TAG).commitNow()
        try {
            resultFragment.startActivityForResult(intent, ActivityResultFragment.REQUEST_CODE)
        } catch (e: RuntimeException) {
            resultFragment.removeSelf()
            throw e
        }
    }
}

class ActivityResultFragment : Fragment() {
    internal var callback: ((Result) -> Unit)? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Made again by the FragmentManager after the activity was recreated: nobody waits for this result.
        if (callback == null) {
            removeSelf()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            val callback = callback
            this.callback = null
            removeSelf()
            callback?.invoke(Result(resultCode, data))
        }
    }

    internal fun removeSelf() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    internal companion object {
        const val REQUEST_CODE = 1
    }
}

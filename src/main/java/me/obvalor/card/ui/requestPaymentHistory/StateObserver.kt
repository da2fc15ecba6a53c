/*
 * Matches each State value the fragment observes. Every branch is empty, so state changes trigger
 * no action here.
 */
package me.obvalor.card.ui.requestPaymentHistory

import androidx.lifecycle.Observer
import me.obvalor.core.State

object StateObserver : Observer<State> {

    override fun onChanged(state: State?) {
        when (state!!) {
            State.LOADING -> {
            }
            State.DATA -> {
            }
            State.EMPTY -> {
            }
            State.ERROR -> {
            }
        }
    }
}

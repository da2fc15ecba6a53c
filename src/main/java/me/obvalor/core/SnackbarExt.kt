/*
 * Provides Fragment extensions under several names that all forward to showSuccessSnackbar. Each
 * passes the message and state on, and some also pass an anchor, a target view or a duration.
 */
package me.obvalor.core

import android.view.View
import androidx.fragment.app.Fragment

// The names screens call for the custom snackbar; each shows the one that showSuccessSnackbar builds.

fun Fragment.showSnackbar(message: String?, state: SnackbarState) =
    showSuccessSnackbar(message, state = state)

/**
 * State comes first in this overload. The anchor is passed on, and the target view keeps its
 * default.
 */
fun Fragment.showSnackbar(state: SnackbarState, message: String?, anchorView: View?) =
    showSuccessSnackbar(message, state = state, anchorView = anchorView)

fun Fragment.showSnackBar(message: String?, state: SnackbarState) =
    showSuccessSnackbar(message, state = state)

fun Fragment.snackbar(message: String?, state: SnackbarState) =
    showSuccessSnackbar(message, state = state)

/**
 * The only overload that passes view and duration. Its arguments go on positionally in
 * showSuccessSnackbar's order: message, duration, state, view, anchorView.
 */
fun Fragment.snack(
    message: String?,
    state: SnackbarState,
    view: View? = null,
    anchorView: View? = null,
    duration: Int? = null
) = showSuccessSnackbar(message, duration, state, view, anchorView)

package me.obvalor.core.extensions

import androidx.fragment.app.Fragment
import me.obvalor.core.SnackbarState
import me.obvalor.core.showSuccessSnackbar

// The names screens call for the custom snackbar; each shows the one that showSuccessSnackbar builds.

fun Fragment.showSnackbar(message: String?, state: SnackbarState) =
    showSuccessSnackbar(message, state = state)

fun Fragment.getSnackBar(message: String?, state: SnackbarState) =
    showSuccessSnackbar(message, state = state)

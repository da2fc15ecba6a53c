/*
 * Lists the three outcomes a snackbar can show.
 */
package me.obvalor.core

enum class SnackbarState {
    SUCCESS, ERROR, WARNING
}

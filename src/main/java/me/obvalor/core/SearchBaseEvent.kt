/*
 * Events that tell the UI to show or hide a progress indicator.
 */
package me.obvalor.core

enum class SearchBaseEvent {
    SHOW_PROGRESS,
    HIDE_PROGRESS
}

package me.obvalor.settings.ui.support

/**
 * A closed set of attachment rows, so a when over it needs no else branch.
 */
sealed class ListItem

/*
 * Single camera tile entry, always equal to itself when diffed.
 */
package me.obvalor.settings.ui.support

object CameraItem : ListItem()

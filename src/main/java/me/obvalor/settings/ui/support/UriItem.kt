package me.obvalor.settings.ui.support

import android.net.Uri

/**
 * Not a data class, so the adapter compares the URIs itself.
 */
class UriItem(val uri: Uri) : ListItem()

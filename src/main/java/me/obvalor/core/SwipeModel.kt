/*
 * Base for swipeable list items. Equality between SwipeModels compares only swipeId, and the
 * marked flag is ignored.
 */
package me.obvalor.core

import android.os.Parcelable

abstract class SwipeModel(var marked: Boolean = false) : GPBaseModel(), Parcelable {
    abstract val swipeId: String

    override fun equals(other: Any?): Boolean {
        return if (other is SwipeModel) {
            swipeId == other.swipeId
        } else {
            super.equals(other)
        }
    }
}

package me.obvalor.custom

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import me.obvalor.core.R
import me.obvalor.core.extensions.clip

/**
 * Clips the AutoCompleteTextView's popup ListView to the design corner
 * background while the popup is showing. The popup is not exposed by the
 * public API, so its ListPopupWindow field is read via reflection.
 */
class DropdownPopupClipper(
    private val view: AutoCompleteTextView,
) : () -> Unit {
    override fun invoke() {
        // Posted so it runs after the popup is laid out. If the popup was dismissed in between,
        // nothing happens.
        view.handler.post {
            if (!view.isPopupShowing) return@post

            try {
                // Takes the first declared field whose type accepts a ListPopupWindow. When none
                // exists, first throws and the catch logs it.
                val popupField = view.javaClass.declaredFields.first {
                    it.type.isAssignableFrom(ListPopupWindow::class.java)
                }
                val wasAccessible = popupField.isAccessible
                popupField.isAccessible = true

                val popup = popupField.get(view) as ListPopupWindow
                popup.listView?.clip(R.drawable.background_design_corner)

                // The field's previous accessibility is restored after the read.
                popupField.isAccessible = wasAccessible
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

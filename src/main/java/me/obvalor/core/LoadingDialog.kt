/*
 * Non-cancelable alert dialog that shows the loading layout on a transparent background.
 */
package me.obvalor.core

import android.content.Context
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

class LoadingDialog(context: Context) : AlertDialog(context) {
    init {
        val view = LayoutInflater.from(context)?.inflate(R.layout.dialog_loading, null)

        // Throws at once if inflation gave null, before the view is set.
        view!!

        setCancelable(false)
        setView(view)

        window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }
}

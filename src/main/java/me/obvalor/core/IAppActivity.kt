/*
 * Contract for an activity that exposes a loading dialog, a PIN-code flag and its current
 * fragment.
 */
package me.obvalor.core

import androidx.fragment.app.Fragment

interface IAppActivity {
    val loadingDialog: LoadingDialog

    var notShowPinCode: Boolean

    fun getCurrentFragment(): Fragment?
}

package me.obvalor.pincode

/**
 * ChangePinDialog always reports change = true, delete = false.
 */
interface ChangePinListener {
    fun onChangeSelected(
        change: Boolean,
        delete: Boolean
    )
}

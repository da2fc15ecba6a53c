package me.obvalor.pincode

/**
 * ChangePinDialog reports change = true for its change row, delete = true for its remove row.
 */
interface ChangePinListener {
    fun onChangeSelected(
        change: Boolean,
        delete: Boolean
    )
}

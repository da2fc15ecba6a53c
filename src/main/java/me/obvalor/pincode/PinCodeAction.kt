/*
 * The pin-code operations; Serializable, so values fit Intent or Bundle extras.
 */
package me.obvalor.pincode

import java.io.Serializable

enum class PinCodeAction : Serializable {
    CREATE,
    CHANGE,
    DELETE,
    NONE
}

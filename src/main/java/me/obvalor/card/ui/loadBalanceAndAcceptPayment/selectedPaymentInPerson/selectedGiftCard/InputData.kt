/*
 * Bundles an edit field with its optional mask watcher and the label listed when validation fails.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard

import android.widget.EditText
import me.obvalor.card.ui.core.inputmask.InputMaskWatcher

data class InputData(
    val editText: EditText,
    val inputMask: InputMaskWatcher?,
    val label: String
)

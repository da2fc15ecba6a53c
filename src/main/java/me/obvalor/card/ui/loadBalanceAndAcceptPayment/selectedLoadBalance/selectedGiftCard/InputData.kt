/*
 * Bundles an input field, its optional mask watcher and the label named in validation warnings.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard

import android.widget.EditText
import me.obvalor.card.ui.core.inputmask.InputMaskWatcher

data class InputData(val editText: EditText, val inputMask: InputMaskWatcher?, val label: String)

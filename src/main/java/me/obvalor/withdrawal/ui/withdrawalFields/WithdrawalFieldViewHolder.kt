/*
 * Binds one withdrawal form field into a recycled list row that holds three input widgets and a
 * date button. Only the widget that suits the field's type is shown. bind hides all three inputs,
 * then one of the private binders sets the label and type-specific options, shows its widget and
 * stores it in currentInput. getCurrentInput returns that stored widget. The date button is hidden
 * once when the holder is built, and nothing in this class shows it again.
 */
package me.obvalor.withdrawal.ui.withdrawalFields

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.extensions.getDrawable
import me.obvalor.core.extensions.setLoadImage
import me.obvalor.core.filter.Field
import me.obvalor.core.hide
import me.obvalor.core.show
import me.obvalor.custom.Input
import me.obvalor.di3.ViewIds
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WithdrawalFieldViewHolder(view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    private val textInput: Input = view.findViewById(ViewIds.inputText)
    private val phoneInput: Input = view.findViewById(ViewIds.inputPhone)
    private val dropdownInput: Input = view.findViewById(ViewIds.inputDropdown)
    private val dateButton: Button = view.findViewById(ViewIds.dateButton)
    /**
     * This is null until the first bind. After that it points at the widget from the latest bind.
     */
    private var currentInput: Input? = null
    private val sharedPrefs: SharedPrefsManager by inject()

    init {
        dateButton.hide()
    }

    /**
     * Only "select" and "phone" get their own input; every other type, unknown ones included, goes
     * to the text input. The others are hidden, since a recycled holder may have shown one.
     */
    fun bind(field: Field, balance: Double?) {
        dropdownInput.hide()
        phoneInput.hide()
        textInput.hide()
        when (field.type) {
            "select" -> bindDropdown(field, balance)
            "phone" -> bindPhone(field)
            else -> bindText(field)
        }
    }

    private fun bindText(field: Field): Input {
        textInput.apply {
            currentInput = this
            label = field.label
            editText?.apply {
                // Any type not listed falls back to plain text. For example, "textarea" gets
                // TYPE_CLASS_TEXT here and then its multiline settings below.
                inputType = when(field.type) {
                    "double", "amount" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    "numeric" -> InputType.TYPE_CLASS_NUMBER
                    "url" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                    "text" -> InputType.TYPE_CLASS_TEXT
                    else -> InputType.TYPE_CLASS_TEXT
                }
            }
            // The prefix is cleared on every bind because a recycled holder may still carry the "$
            // " prefix from an earlier amount field.
            prefixText = null
            // A textarea gets no enter action and shows between 3 and 5 lines instead of one.
            if (field.type == "textarea") {
                editText?.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                editText?.isSingleLine = false
                editText?.minLines = 3
                editText?.maxLines = 5
            } else if (field.type == "amount") {
                prefixText = "$ "
                // All four state entries map to white, so the prefix stays white whether the input
                // is enabled, disabled, unchecked or pressed.
                setPrefixTextColor(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_pressed)),
                        intArrayOf(
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE)
                    )
                )
            }
            show()
        }
        return textInput
    }

    private fun bindPhone(field: Field): Input {
        phoneInput.apply {
            currentInput = this
            label = field.label
            show()
        }
        return phoneInput
    }

    private fun bindDropdown(field: Field, balance: Double?): Input {
        dropdownInput.apply {
            currentInput = this
            label = field.label
            // A null source list becomes empty, so setupDropdown always receives a list.
            val sources = field.source ?: listOf()
            // The first lambda sets the start icon from a source's icon and clears the tint, so
            // the drawable keeps its own colours. The next three map a source to its label, write
            // that label into a TextView, and load the source's icon into an ImageView.
            setupDropdown(sources,
                { startIconDrawable = getDrawable(it.icon) ; setStartIconTintList(null) },
                { it.label },
                { textView, source -> textView.text = source.label },
                { imageView, source -> imageView.setLoadImage(source.icon) },
                // the balance is only passed on for amount fields
                if (field.field == "amount") balance else null
            )
            show()
        }
        return dropdownInput
    }

    /**
     * Returns the widget chosen by the most recent bind, or null if bind has not run yet.
     */
    fun getCurrentInput(): Input? {
        return currentInput
    }
}

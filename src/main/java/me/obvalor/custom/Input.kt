/*
 * Input is a TextInputLayout that builds its own edit field from styled attributes. The field is
 * an AutoCompleteTextView when the dropdown attribute is set and a TextInputEditText otherwise,
 * sized from the lines and height attributes. applyTypedAttributes runs once from init and sets up
 * the label, hint, required marker and, for the phone input type, a country picker. setupDropdown
 * later connects the adapter and listeners, sharing a one-element flag and callback slot with
 * DropdownAdapter. validate checks the text against a Field's rules and shows the first failing
 * message, which the next text change clears.
 */
package me.obvalor.custom

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import me.obvalor.core.R
import me.obvalor.core.extensions.onClick
import me.obvalor.core.filter.Field
import me.obvalor.core.hideKeyboard
import me.obvalor.core.isValidEmail
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField
import me.obvalor.core.dpToPx

/**
 * JvmOverloads creates the constructors that XML inflation needs; defStyleAttr is also passed on
 * when the Input styleable attributes are read.
 */
class Input @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * The label TextView is created on first use of labelView, and the label getter uses it too,
     * so reading label also creates it.
     */
    private val labelViewLazy = lazy(LabelViewFactory(context))
    private val labelView: TextView get() = labelViewLazy.value

    /**
     * The label setter reads this only when it adds the label view, so it must be set before label
     * is first assigned.
     */
    private var labelMarginBottom = 0
    /**
     * Controls only the coloured " *" after the label; validate uses the rules' own required flag,
     * not this one.
     */
    private var required = false
    internal var dropdownEnabled = false
        private set
    /**
     * Set only for the phone input type; validate's phone check is skipped while it is null.
     */
    private var countryPicker: CountryCodePicker? = null
    var mask: MaskedInputBinder? = null

    /**
     * The setter only swaps the picker that validate consults; it does not rewire the start icon
     * listeners or the flag.
     */
    var ccp: CountryCodePicker?
        get() = countryPicker
        set(value) {
            countryPicker = value
        }

    /**
     * Acts only when the focused view is an AutoCompleteTextView and dropdown mode is on.
     */
    private val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        (view as? AutoCompleteTextView)?.run {
            if (hasFocus && dropdownEnabled) {
                showDropDown()
                this@Input.performClick()
                this@Input.hideKeyboard()
            }
        }
    }

    init {
        onClick { hideKeyboard() }
        // The TypedArray must be recycled after reading, so every attribute is read inside
        // applyTypedAttributes before recycle().
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.Input, defStyleAttr, 0)
        applyTypedAttributes(ta)
        ta.recycle()
    }

    private fun applyTypedAttributes(ta: TypedArray) {
        dropdownEnabled = ta.getBoolean(R.styleable.Input_dropdown, false)

        val fixedHeight = ta.getDimensionPixelSize(R.styleable.Input_editText_height, ViewGroup.LayoutParams.WRAP_CONTENT)
        val lines = ta.getInt(R.styleable.Input_editText_lines, 1)
        // A multi-line field always wraps its content and ignores editText_height. For example,
        // lines=3 with height 48dp gives WRAP_CONTENT, while lines=1 uses 48dp. With no height
        // attribute set, the height is WRAP_CONTENT either way.
        val height = if (lines > 1) ViewGroup.LayoutParams.WRAP_CONTENT else fixedHeight
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

        val autoCompleteStyle = lazy(AutoCompleteStyleProvider)
        // The lazy wrappers mean an AutoCompleteTextView is built only when dropdown mode is on.
        val dropdown = lazy { AutoCompleteTextView(context, null, autoCompleteStyle.value) }
        val editText: EditText = if (dropdownEnabled) dropdown.value else TextInputEditText(context)

        editText.apply {
            setHintTextColor(ContextCompat.getColor(this@Input.context, R.color.light_300))
            gravity = Gravity.TOP or Gravity.START
            setLines(lines)
            setTextColor(ContextCompat.getColor(this@Input.context, R.color.white_100))
            setPadding(16.dpToPx, 12.dpToPx, 16.dpToPx, 12.dpToPx)
            // Any edit clears the error, so a message from validate lasts only until the text
            // changes.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    this@Input.error = null
                }
            })
        }
        // TextInputLayout takes an added EditText as its edit field, so this.editText, hint and
        // text work only after this call.
        addView(editText, lp)

        // Margin and required are read before label is assigned because the label setter uses
        // both.
        labelMarginBottom = ta.getDimension(R.styleable.Input_label_margin_bottom, 0f).toInt()
        required = ta.getBoolean(R.styleable.Input_required, false)
        label = ta.getString(R.styleable.Input_label)
        hint = ta.getString(R.styleable.Input_hint)

        // The raw value is kept here for the phone check below, while dropdown fields always get
        // inputType 0.
        val input = ta.getInt(R.styleable.Input_inputType, 0)
        (if (dropdownEnabled) 0 else input).let {
            this.editText?.inputType = it
        }

        // Phone input: a country picker drives the start icon flag
        if (input == 3) {
            // A null tint keeps the flag drawable's own colours.
            setStartIconTintList(null)

            val ccp = CountryCodePicker(context)
            val updateFlag = FlagIconUpdater(ccp, input = this@Input, editText)
            ccp.setAutoDetectedCountry(true)
            // Connects the picker to this field's number so isValidFullNumber can check it in
            // validate. This is skipped in the layout preview.
            if (!ccp.isInEditMode) ccp.registerCarrierNumberEditText(editText)
            ccp.setHintExampleNumberEnabled(true)
            // Shows the initial flag, since the change listener fires only on later country
            // changes.
            updateFlag()

            setStartIconOnClickListener(CountryPickerClickListener(ccp))
            ccp.setOnCountryChangeListener(CountryChangeListener(updateFlag))

            countryPicker = ccp
        }

        onFocusChangeListener = focusChangeListener
    }

    fun <T> setupDropdown(
        items: List<T>,
        onClick: (T) -> Unit,
        toString: (T) -> String,
        bindText: (TextView, T) -> Unit,
        bindImage: (ImageView, T) -> Unit,
        balance: Double?
    ) {
        // Does nothing unless the Input was built in dropdown mode.
        val autoComplete = editText as? AutoCompleteTextView ?: return

        val layout = R.layout.item_dropdown
        // Each row stores the item itself under both keys, so DropdownViewBinder gets the item of
        // type T as its data, not a string.
        val data = items.map { mapOf("text" to it, "icon" to it) }
        val from = arrayOf("text", "icon")
        val to = intArrayOf(android.R.id.text1, android.R.id.icon)

        val showing = booleanArrayOf(false)
        val onShowing = arrayOf<() -> Unit>(NoOpAction)

        // With a non-null balance, rows are disabled unless they are a Source whose value is at
        // most the balance. For example, with balance 50, a value of "80" is disabled.
        val adapter = DropdownAdapter(
            showing, onShowing, toString, items, balance,
            context, data, layout, from, to
        ).apply {
            setViewBinder(DropdownViewBinder(bindText, bindImage))
        }

        autoComplete.apply {
            setAdapter(adapter)
            setDropDownBackgroundResource(R.drawable.background_design_corner)
            setOnItemClickListener(DropdownItemClickListener(onClick, items))
            setOnDismissListener { showing[0] = false }
            // Replaces the field's focus listener with one that opens the popup on focus.
            onFocusChangeListener = DropdownFocusListener(autoComplete, input = this@Input)
            onShowing[0] = DropdownPopupClipper(view = this)
        }
    }

    /**
     * Returns without touching the current error when field or its rules are null. Checks run in
     * order and the first match wins: empty-required, amount range, length range, then format by
     * field type.
     */
    fun validate(field: Field?) {
        val validator = field?.rules ?: return
        val label = field.label
        val value = editText?.text.toString()

        var errorText: String? = null
        val required = validator.required
        // Missing bounds become extremes, so the check can never fail. Amounts are shown as
        // Double, so a minAmount of 10 with the text "5" reports "10.0".
        val min = validator.minAmount?.toDouble() ?: -Double.MAX_VALUE
        val max = validator.maxAmount?.toDouble() ?: Double.MAX_VALUE
        val minLength = validator.minLength ?: Int.MIN_VALUE
        val maxLength = validator.maxLength ?: Int.MAX_VALUE

        when {
            required && value.isEmpty() -> {
                errorText = label.getRequiredField
            }

            // Text that is not a number skips both amount checks.
            value.toDoubleOrNull() != null && min > value.toDouble() -> {
                errorText = "validation.minimum-amount-for-field".getLabel
                    .replace("{field}", label).replace("{amount}", "$min")
            }

            value.toDoubleOrNull() != null && max < value.toDouble() -> {
                errorText = "validation.maximum-amount-for-field".getLabel
                    .replace("{field}", label).replace("{amount}", "$max")
            }

            maxLength < value.length -> {
                errorText = "validation.maximum-lenght-for-field".getLabel
                    .replace("{field}", label).replace("{length}", "$maxLength")
            }

            // With no minLength set this never matches. With minLength 3, empty text that is not
            // required still fails here.
            minLength > value.length -> {
                errorText = "validation.minimum-lenght-for-field".getLabel
                    .replace("{field}", label).replace("{length}", "$minLength")
            }

            field.type == "phone" && countryPicker?.isValidFullNumber() == false -> {
                errorText = "validation.not-valid-field".getLabel.replace("{field}", label)
            }

            field.type == "url" && !URLUtil.isValidUrl(text) -> {
                errorText = "validation.not-valid-field".getLabel.replace("{field}", label)
            }

            field.type == "email" && text?.isValidEmail() == false -> {
                errorText = "validation.not-valid-field".getLabel.replace("{field}", label)
            }
        }
        // Assigned even when null, which clears an earlier message.
        error = errorText
    }

    /**
     * Reads and writes the inner field's hint, so it is null before that field exists.
     */
    var hint: String?
        get() = editText?.hint?.toString()
        set(value) {
            editText?.hint = value
        }

    /**
     * Adds the label at index 0 the first time it gets a value and removes it on null. Only the
     * bottom margin comes from labelMarginBottom. For example, "Amount" with required on shows
     * "Amount *" with the " *" coloured.
     */
    var label: String?
        get() = labelView.text?.toString()
        set(value) {
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(leftMargin, topMargin, rightMargin, labelMarginBottom)
            }

            if (value != null && indexOfChild(labelView) == -1) {
                addView(labelView, 0, lp)
            }

            if (value == null && indexOfChild(labelView) != -1) {
                removeView(labelView)
            }

            if (value != null && indexOfChild(labelView) != -1) {
                labelView.text = SpannedString(SpannableStringBuilder().apply {
                    append(value)
                    if (required) {
                        val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.design_error_warning))
                        val start = length
                        append(" *")
                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                })
            }

            labelView.setTextColor(ContextCompat.getColor(context, R.color.grey_100))
        }

    /**
     * Setting text goes through the TextWatcher, so it also clears any error.
     */
    var text: String?
        get() = editText?.text?.toString()
        set(value) {
            editText?.setText(value)
        }

    override fun setError(errorText: CharSequence?) {
        // The start padding is cleared while the error is applied and restored afterwards
        val startPadding = editText?.paddingStart ?: 0
        editText?.setPaddingRelative(0, editText!!.paddingTop, editText!!.paddingEnd, editText!!.paddingBottom)

        super.setError(errorText)

        editText?.setPaddingRelative(
            startPadding, editText!!.paddingTop, editText!!.paddingEnd, editText!!.paddingBottom
        )
    }
}

/*
 * Builds a password field with a visibility toggle icon from password_layout, configured by XML
 * attributes for the two icons and the hint. Focus changes swap the container foreground. Typing
 * slides the icon out when the field empties and back in when text appears, and tapping the icon
 * flips the field between masked and plain text.
 */
package me.obvalor.core.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import me.obvalor.core.HideDirection
import me.obvalor.core.R
import me.obvalor.core.extensions.hideWithSlide
import me.obvalor.core.extensions.showWithSlide

class PasswordLayout(private val mContext: Context, private val attrs: AttributeSet) :
    LinearLayout(mContext, attrs) {
    /**
     * Set once during init from the inflated layout; it is null only if the layout lacks
     * password_input.
     */
    var inputView: EditText? = null
    
    init {
        View.inflate(mContext, R.layout.password_layout, this)
        val visibilityControl: ImageView = findViewById(R.id.visibilityControlImage)
        val passwordLayout = findViewById<FrameLayout>(R.id.password_container)
        inputView = findViewById(R.id.password_input)
        val a = mContext.obtainStyledAttributes(attrs, R.styleable.PasswordLayout)
        val showPasswordImage = a.getDrawable(R.styleable.PasswordLayout_showPasswordImage)
        val hidePasswordImage = a.getDrawable(R.styleable.PasswordLayout_hidePasswordImage)
        // The field starts masked, so the icon starts with the hide image.
        visibilityControl.setImageDrawable(hidePasswordImage)
        inputView?.isFocusable = true
        inputView?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                passwordLayout.foreground = ContextCompat.getDrawable(context,
                    R.drawable.foreground_input_focus)
            } else {
                passwordLayout.foreground = ContextCompat.getDrawable(context,
                    R.drawable.foreground_input)
            }
        }
        inputView?.transformationMethod = PasswordTransformationMethod()
        inputView?.hint = a.getString(R.styleable.PasswordLayout_password_hint)
        // Both drawables and the hint are read before the TypedArray is recycled, since it must
        // not be used afterwards.
        a.recycle()
        inputView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    visibilityControl.hideWithSlide(
                        HideDirection.HORIZONTAL)
                } else if (visibilityControl.translationX == 0f) {
                    visibilityControl.showWithSlide(HideDirection.HORIZONTAL)
                }
            }
        })
        visibilityControl.setOnClickListener { v: View? ->
            if (inputView?.transformationMethod == null) {
                inputView?.transformationMethod = PasswordTransformationMethod()
                visibilityControl.setImageDrawable(hidePasswordImage)
            } else {
                inputView?.transformationMethod = null
                visibilityControl.setImageDrawable(showPasswordImage)
            }
            // Moves the cursor to the end of the text after the transformation change.
            inputView?.setSelection(inputView?.text.toString().length)
        }
    }
}

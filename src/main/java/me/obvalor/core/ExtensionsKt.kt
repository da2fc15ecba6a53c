/*
 * Collects top-level Android UI helpers: unit conversions, string cleanup and checks, view
 * visibility and height animations, form-field error backgrounds, a custom snackbar, a QR code
 * renderer, bitmap saving and the wiring for a split phone-number input. Most functions stand
 * alone. The snackbar path is the one chain: the three Fragment helpers all end in
 * showSuccessSnackbar, which builds its view through String?.snackbar and shows it. Helpers that
 * use setOnTouchListener, setOnKeyListener, setOnEditorActionListener or onItemSelectedListener
 * replace any earlier handler on that view. Those using addTextChangedListener add a new watcher
 * on every call.
 */
@file:JvmName("ExtensionsKt")

package me.obvalor.core

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.hbb20.CountryCodePicker

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.regex.Pattern

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import me.obvalor.core.domain.Account
import me.obvalor.core.extensions.onClick
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.labelManager.getRequiredField

import org.koin.core.context.GlobalContext

import timber.log.Timber

val Int.px: Int
    get() {
        // Multiplies by the system display density and truncates toward zero, so 10 at density
        // 2.75 gives 27, not 28. It ignores any per-context density override.
        return (this * Resources.getSystem().displayMetrics.density).toInt()
    }

val Int.dpToPx: Int
    get() {
        // Does the same conversion as px, but through TypedValue with DIP units. toInt truncates
        // here too, so 10 at density 2.75 also gives 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }

val Int.toBoolean: Boolean
    get() {
        // Only exactly 1 maps to true. 0, 2 and negative values all give false.
        return this == 1
    }

// Keeps only Latin letters and digits
fun String.excludeAllExceptLettersAndNumbers(): String {
    // Each character is tested on its own against the ASCII pattern, so accented letters, spaces
    // and punctuation are dropped; "a-b 1" becomes "ab1".
    var result = ""
    var i = 0
    while (i < length) {
        if (Pattern.matches("[a-zA-Z0-9]+", this[i].toString())) {
            result += this[i]
        }
        i++
    }
    return result
}

fun String.formatDate(): String {
    // Reads year-month-day with dashes and writes day.month.year with dots. Both formats use the
    // default locale and time zone. parse throws ParseException when the start of the string does
    // not fit the input pattern.
    val inputFormat = SimpleDateFormat("yyyy-MM-dd")
    val outputFormat = SimpleDateFormat("dd.MM.yyyy")
    return outputFormat.format(inputFormat.parse(this))
}

fun String.amountToDouble(): Double {
    return removePrefix("$").replace(",", ".").toDouble()
}

val Activity.getWindowWidth: Int
    get() {
        // Fills a fresh DisplayMetrics from the default display. If windowManager is null, the
        // metrics are never filled and the width stays 0.
        val displayMetrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

fun String.toHtml(): Spanned {
    // Legacy mode separates block-level HTML elements with blank lines.
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun String.removeSpaces(): String {
    // Removes only the ASCII space character. Tabs and newlines remain, unlike in
    // removeAllWhiteSpaceCharacters.
    return replace(" ", "")
}

fun String.replaceField(value: String): String {
    // Replaces every occurrence of the literal "{field}" placeholder, not just the first.
    return this.replace("{field}", value)
}

fun ViewGroup.createView(@LayoutRes resId: Int): View {
    // Uses this group only for layout params, since attachToRoot is false. The caller must add the
    // returned view itself.
    return LayoutInflater.from(context).inflate(resId, this, false)!!
}

// Reports whether the list is scrolled to its last items
fun RecyclerView.addOnPaginationListener(layoutManager: LinearLayoutManager, onPaginationListener: (Boolean) -> Unit) {
    // Runs on every scroll callback and reports true while the last visible position reaches the
    // end. For example, 5 children shown from position 15 of 20 items gives 20 >= 20, so true. The
    // check on firstVisibleItemPosition excludes the -1 returned when nothing is visible. Because
    // true repeats on each scroll at the end, callers must guard against duplicate page loads
    // themselves.
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                onPaginationListener(true)
            } else {
                onPaginationListener(false)
            }
        }
    })
}

fun TextView.animationEnoughBalance(amount: EditText) {
    // The amount field shakes horizontally from -10 to 10 px while this label scales to 1.3x
    // around its centre. repeatCount 1 with REVERSE plays the scale out and back, 300 ms in total.
    val animAmount = TranslateAnimation(-10F, 10F, 0F, 0F)
    animAmount.duration = 150
    val scale = ScaleAnimation(1F, 1.3F, 1F, 1.3F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
    scale.duration = 150
    scale.repeatCount = 1
    scale.repeatMode = Animation.REVERSE

    // The label turns flamingo_lite and the shake starts when the pulse begins. The label is then
    // set to white when it ends, whatever colour it had before.
    scale.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            this@animationEnoughBalance.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation) {
            this@animationEnoughBalance.setTextColor(ContextCompat.getColor(context, R.color.flamingo_lite))
            amount.startAnimation(animAmount)
        }
    })
    this.startAnimation(scale)

}

fun EditText.setCounterLetterLength(counter: TextView, max: Int = 200) {
    // Rewrites the counter after every edit from count_of_max, using the current length and max.
    // max only feeds the label and does not limit input. The counter stays unset until the first
    // edit.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            val len = p0?.length ?: 0;
            counter.text = this@setCounterLetterLength.context.getString(R.string.count_of_max, len, max)
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    })
}

fun Fragment.showWarningSnackbar(title: String?, duration: Int? = null, currentView: View? = null, anchorView: View? = null) {
    // The warning and error variants differ only in the state they pass. Building and showing the
    // snackbar happen in showSuccessSnackbar.
    showSuccessSnackbar(title, duration, SnackbarState.WARNING, currentView, anchorView)
}

fun Fragment.showErrorSnackbar(title: String?, duration: Int? = null, currentView: View? = null, anchorView: View? = null) {
    showSuccessSnackbar(title, duration, SnackbarState.ERROR, currentView, anchorView)
}

fun Fragment.showSuccessSnackbar(message: String?, duration: Int? = null, state: SnackbarState = SnackbarState.SUCCESS, currentView: View? = null, anchorView: View? = null) {
    // context!! always needs an attached fragment. view!! is needed only when currentView is null;
    // otherwise NullPointerException is thrown. The snackbar is built and shown at once.
    message.snackbar(state, this.context!!, currentView ?: this.view!!, duration, anchorView).show()
}

/**
 * Builds the custom snackbar (title, icon and colours of its state) with this text, not yet shown.
 */
fun String?.snackbar(state: SnackbarState, context: Context, view: View, duration: Int? = null, anchorView: View? = null): Snackbar {
    val message = this
    val smallTime = 5
    // Created with empty text, then given a duration in milliseconds. The duration argument counts
    // seconds, defaulting to 5, so null gives 5000 ms and 2 gives 2000 ms.
    val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
    snackbar.setDuration((duration ?: smallTime) * 1000)
    // Makes the stock snackbar background transparent, so only the inflated layout's container
    // background shows.
    snackbar.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
    // Inflated with no parent, then inserted at index 0 of the snackbar layout, ahead of the stock
    // text and action views.
    val snackView = LayoutInflater.from(context).inflate(R.layout.custom_snackbar, null)
    snackView.findViewById<TextView>(R.id.desc).text = message
    // A tap anywhere on the custom view plays the slide-out animation and dismisses at once. The
    // dismiss does not wait for the animation.
    snackView.onClick {
        snackbarLayout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_left_to_right))
        snackbar.dismiss()
    }
    val container = snackView.findViewById<View>(R.id.container)
    val titleLbl = snackView.findViewById<TextView>(R.id.title)
    val imageIcon = snackView.findViewById<ImageView>(R.id.icon)
    // Any state other than SUCCESS or ERROR, including WARNING, takes the else branch. It gets the
    // warning background and title but the error icon.
    when (state) {
        SnackbarState.SUCCESS -> {
            container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_success)
            titleLbl.text = "messages.success".getLabel
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success))
        }
        SnackbarState.ERROR -> {
            container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_error)
            titleLbl.text = "messages.error".getLabel
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
        }
        else -> {
            container.background = ContextCompat.getDrawable(context, R.drawable.background_snackbar_warning)
            titleLbl.text = "messages.warning".getLabel
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error))
        }
    }
    if (anchorView != null)
        snackbar.setAnchorView(anchorView)
    (snackbarLayout).addView(snackView, 0)
    // The slide-in animation starts here, at build time, before the caller calls show.
    snackbarLayout.startAnimation(AnimationUtils.loadAnimation(snackbar.context, R.anim.snackbar_slide_right_to_left))
    return snackbar
}

/**
 * Suspends until the task completes and resumes with the task itself, whether it succeeded, failed
 * or was cancelled. Callers must therefore check isSuccessful or exception. The listener is
 * registered without an executor, so Play services invokes it on the main thread.
 */
suspend fun <T> Task<T>.await(): Task<T> = withContext(Dispatchers.Default) {
    suspendCancellableCoroutine<Task<T>> { cont ->
        addOnCompleteListener { cont.resume(it) }
    }
}

fun String?.save(to: MutableLiveData<String>) {
    // Skips the write when the value is equal, so observers are not notified again. This stops an
    // observer that writes the same text back into the field from looping. setValue requires the
    // main thread.
    if (to.value != this) {
        to.value = this
    }
}

fun EditText.save(to: MutableLiveData<String>): TextWatcher =
        doOnTextChanged { text, _, _, _ -> text.toString().save(to) }

fun View.coverSwipe(onRefresh: () -> Unit = {}) {
    // Swaps this view for a new SwipeRefreshLayout at the same child index and moves the view
    // inside it. The parent must be a ViewGroup, or the cast throws. The refresh layout copies
    // only clipChildren from the parent.
    val refreshLayout = SwipeRefreshLayout(context)
    val rootLayout = parent as ViewGroup
    refreshLayout.clipChildren = rootLayout.clipChildren
    val index = rootLayout.indexOfChild(this)
    rootLayout.removeViewAt(index)
    refreshLayout.addView(this)
    rootLayout.addView(refreshLayout, index)
    // The spinner is cleared as soon as onRefresh returns, so asynchronous work started there does
    // not keep it showing.
    refreshLayout.setOnRefreshListener {
        onRefresh.invoke()
        refreshLayout.isRefreshing = false
    }
}

fun EditText.enableMultilineScrollInScrollView() {
    // Returning false lets the EditText still handle the touch and scroll its own text.
    setOnTouchListener { v, event ->
        // prevents the scrollView from intercepting the children's touch events, in particular the EditText
        if (v.hasFocus()) {
            // While focused, each touch asks the parent chain to stop intercepting. ACTION_SCROLL
            // generic-motion events give interception back.
            v.parent.requestDisallowInterceptTouchEvent(true)
            val action = event.action
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_SCROLL -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        false
    }
}

fun ImageView.setGeneratedQRCode(textView: TextView, picColor: Int, backColor: Int) {
    // Encodes the text at 768x768 with zero quiet-zone margin. Each module is then painted with
    // picColor or backColor into an RGB_565 bitmap, so any alpha in the colours is lost. encode
    // can throw WriterException.
    val qrCodeWriter = QRCodeWriter()
    val hints = java.util.HashMap<EncodeHintType, Any>()
    // to remove margin
    hints[EncodeHintType.MARGIN] = 0
    val bitMatrix = qrCodeWriter.encode(textView.text.toString(), BarcodeFormat.QR_CODE, 768, 768, hints)
    val barcodeEncoder = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.RGB_565)
    for (x in 0 until bitMatrix.width) {
        for (y in 0 until bitMatrix.height) {
            barcodeEncoder.setPixel(x, y, if (bitMatrix.get(x, y)) picColor else backColor)
        }
    }
    setImageBitmap(barcodeEncoder)
}

// Builds a bracketed mask; the last optionalCount placeholders use their optional form
fun translateMask(inputString: String, optionalCount: Int = 0): String {
    // A '*' becomes '_' when required or '-' when optional, and a '9' becomes '0' or '9'. For
    // example, "999-999" with optionalCount 2 gives requiredCount 4 and "[000]-[099]". If
    // optionalCount exceeds the placeholder count, every placeholder is optional.
    val maskTable = mapOf(
            '*' to Pair('_', '-'),
            '9' to Pair('0', '9')
    )
    // Counts placeholder characters to find how many come first as required.
    var requiredCount = 0
    for (i in inputString.indices) {
        val cur = inputString[i]
        if (maskTable.keys.contains(cur)) {
            requiredCount++
        }
    }
    requiredCount -= optionalCount

    val output = StringBuilder()
    // state marks being inside a bracketed run of placeholders; asterix counts placeholders
    // emitted so far across all runs.
    var state = false
    var asterix = 0
    for (i in inputString.indices) {
        val cur = inputString[i]
        maskTable[cur]?.let {
            if (!state) {
                state = true
                output.append('[')
            }
            output.append(if (asterix++ < requiredCount) it.first else it.second)
        } ?: run {
            if (state) {
                state = false
                output.append(']')
            }
            output.append(cur)
        }
    }
    // Closes a run that reaches the end of the input.
    if (state) {
        output.append(']')
    }
    val out = output.toString()
    // Logs every generated mask at error level.
    Timber.e("Mask $out")
    return out
}

fun EditText.clickEnterAndHideKeyboard() {
    // Hides the keyboard on any Enter key event, both down and up. Returning false leaves the
    // event to the field, so its newline or IME action still happens.
    this.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard()
        }
        false
    })
}

fun EditText.isEmptyField(fieldName: String? = null, @DrawableRes errorBackgroundResource: Int = R.drawable.design_edit_text_error): Boolean? {

    // Returns true and marks the field when it is empty, and null otherwise, never false. Callers
    // should compare with == true. The error text is set only when fieldName is given. A non-empty
    // field's background is left as it is.
    if (this.text.isEmpty()) {
        if (fieldName != null) {
            error = fieldName.getRequiredField
        }
        background = ContextCompat.getDrawable(context, errorBackgroundResource)
        return true
    }
    return null
}

fun EditText.isLengthValidPassword(): Boolean {

    // true means too short. Five characters give true and the error background; six give false and
    // leave the background untouched.
    if (this.text.toString().length < 6) {
        background = ContextCompat.getDrawable(context, R.drawable.design_edit_text_error)
        return true
    }
    return false
}

// Hide soft keyboard
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Works from any view in the window, because only its windowToken is used.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun NestedScrollView.hideKeyboardOnScroll() {
    setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
        if (scrollY > oldScrollY) {
            hideKeyboard()
        }
    })
}

fun Button.slideUp() {
    // Pairs with slideDown. The button is made visible before animating back to zero offset and
    // full alpha.
    this.show()
    this.animate()
            .translationY(0F)
            .alpha(1F)
            .start()
}

fun Button.slideDown() {
    // Translation to 5000 px moves the button off screen, and slideUp returns it to 0. Visibility
    // is set to GONE when the animation ends.
    this.animate()
            .translationY(5000F)
            .alpha(1F)
            .withEndAction { this.hide() }
            .start()
}

fun View.show() {
    this.visibility = View.VISIBLE
}


fun View.hide() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.setVisibilityBySwitchState() {
    // Toggles visibility. VISIBLE becomes GONE and also dismisses the keyboard. Both INVISIBLE and
    // GONE become VISIBLE.
    if (this.visibility == View.VISIBLE) {
        this.visibility = View.GONE
        hideKeyboard()
    } else {
        this.visibility = View.VISIBLE
    }
}

fun areFieldsEmpty(vararg editText: EditText): Boolean {
    var isAnyEmpty = false
    // Checks every field instead of stopping at the first empty one, so each gets either the error
    // or the normal background. Whitespace-only text counts as filled.
    editText.forEach { text ->
        if (text.text.toString().isEmpty()) {
            isAnyEmpty = true
            text.background = ContextCompat.getDrawable(text.context, R.drawable.design_edit_text_error)
        } else {
            text.background = ContextCompat.getDrawable(text.context, R.drawable.design_edit_text)
        }
    }
    return isAnyEmpty
}

inline fun TextView.balanceWithDollarSymbol(balance: String) {
    // The balance text is appended as given, with no number formatting.
    this.text = resources.getString(R.string.dollar) + balance
}

inline fun TextView.pendingBalanceWithDollarSymbol(balance: String) {
    // Same as balanceWithDollarSymbol, but the prefix comes from the plus_dollar resource.
    this.text = resources.getString(R.string.plus_dollar) + balance
}

fun EditText.resetBackgroundOnTextChange(@DrawableRes defaultBackground: Int = R.drawable.design_edit_text) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            // Any edit restores the default background, undoing the error background set by
            // isEmptyField, isLengthValidPassword or areFieldsEmpty.
            background = ContextCompat.getDrawable(context, defaultBackground)
        }
    })
}

fun Spinner.onSpinnerItemSelected(selectedItem: (item: Any?) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(p0: AdapterView<*>?) {

        }

        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
            // Forwards the adapter item at the selected position; nothing-selected events are
            // ignored.
            selectedItem(parentView?.getItemAtPosition(position))
        }
    }
}

fun View.collapse() {
    // Starts from the last measured height, so the view must already be laid out. For example, 300
    // px at density 3 takes 100 ms. The final frame sets GONE and leaves layoutParams.height at
    // its last shrunk value, which expand later overwrites.
    val initialHeight = measuredHeight

    val anim = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // Collapse speed of 1dp/ms
    anim.duration = (initialHeight / context.resources.displayMetrics.density).toLong()
    startAnimation(anim)
}

fun View.expand() {
    // Measures at the parent's current width exactly and with unbounded height to find the
    // wrap-content target. The parent must be a laid-out View, or its width is 0.
    val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY)
    val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(matchParentMeasureSpec, wrapContentMeasureSpec)
    val targetHeight = measuredHeight

    // Starts from a 1 px height and makes the view visible before the first animation frame.
    layoutParams.height = 1
    visibility = View.VISIBLE
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame restores WRAP_CONTENT, so later content changes can still resize the
            // view.
            layoutParams.height = if (interpolatedTime == 1f)
                ViewGroup.LayoutParams.WRAP_CONTENT
            else
                (targetHeight * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // Expansion speed of 1dp/ms
    animation.duration = (targetHeight / context.resources.displayMetrics.density).toLong()
    startAnimation(animation)
}

fun EditText.onActionDone(block: () -> Unit) {
    // event is null for plain IME actions, hence the safe call. Enter key events or
    // IME_ACTION_DONE hide the keyboard, run block and consume the action. Other actions return
    // false for default handling.
    this.setOnEditorActionListener { _, actionId, event ->
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            block()
            return@setOnEditorActionListener true
        }
        return@setOnEditorActionListener false
    }
}

fun String.removeAllWhiteSpaceCharacters(): String {
    // The regex \s covers space, tab, newline, carriage return, form feed and vertical tab, but
    // not a non-breaking space.
    return this.replace("\\s".toRegex(), "")
}

fun String?.isValidUserName(): Boolean {
    // Rejects null and anything over 20 characters, then requires every character to be an ASCII
    // letter or digit. An empty string skips the loop and is accepted.
    if (this == null) return false
    if (this.length > 20) {
        return false
    }
    for (element in this) {
        if (!Pattern.matches("[a-zA-Z0-9]+", element.toString())) {
            return false
        }
    }
    return true
}

fun <T> Collection<T>?.nullIfEmpty(): Collection<T>? {
    // Turns an empty collection into null so callers can chain with ?:; a non-empty one is
    // returned as the same instance.
    return if (this.isNullOrEmpty()) {
        null
    } else {
        this
    }
}

fun String?.nullIfEmpty(): String? {
    // Same as the collection version: the empty string becomes null, and any other string is
    // returned unchanged.
    return if (isNullOrEmpty()) {
        null
    } else {
        this
    }
}

fun String.isValidEmail(): Boolean {
    // Checks for emptiness first, then requires the platform EMAIL_ADDRESS pattern to match the
    // whole string.
    return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String?.addPrefix(prefix: String): String? {
    // null stays null rather than becoming the bare prefix.
    return this?.let { prefix + this }
}

fun Bitmap.save(path: String, quality: Int, reqWidth: Int = 1080): File {
    // Only downscales when wider than reqWidth and keeps the aspect ratio, so 2160x1620 gives
    // ratio 2 and 1080x810. The file is always written as JPEG, whatever its extension. Errors are
    // printed and swallowed, and the File is returned even if nothing was written.
    val file = File(path)
    var out: FileOutputStream? = null
    try {
        out = FileOutputStream(path)
        var scaledWidth = width
        var scaledHeight = height
        if (width > reqWidth) {
            val ratio = width.toFloat() / reqWidth
            scaledHeight = (height / ratio).toInt()
            scaledWidth = (width / ratio).toInt()
        }
        // write the compressed bitmap at the destination specified by filename.
        val bitmapScaled = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, false)
        bitmapScaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            // Flushes and closes in finally, so the stream is released even when scaling or
            // compress throws.
            out?.flush()
            out?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return file
}

fun setInputInternationalNumber(
        my_phone_input: LinearLayout,
        picker: CountryCodePicker,
        code: EditText,
        number: EditText

) {

    // Focus on the number field highlights the whole row container, and losing focus restores the
    // normal background.
    number.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            my_phone_input.background = ContextCompat.getDrawable(my_phone_input.context, R.drawable.design_edit_text_focus)
        } else {
            my_phone_input.background = ContextCompat.getDrawable(my_phone_input.context, R.drawable.design_edit_text)
        }
    }
    picker.registerCarrierNumberEditText(number)

    number.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {

            // A number starting with "+" is moved into the code field, the number is cleared and
            // the code field is shown. setText here re-enters the code and number watchers below.
            if (editable?.startsWith("+")!!) {
                code.setText(editable.toString())
                number.setText("")
                code.setVisibility(View.VISIBLE)
            }
        }
    })

    code.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {


        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {

            // Fires when the code text is non-empty and no longer starts with "+", for example
            // after the plus is deleted. The field is then hidden and emptied, and focus goes back
            // to the number. An empty code field does not trigger it, so its own setText("") does
            // not loop.
            if ((editable == null || !editable.startsWith("+")) && (editable == null || editable.length != 0)) {
                code.setVisibility(View.GONE)
                code.setText("")
                number.requestFocus()
            }
        }
    })

    number.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            // When the number becomes empty while the code field is visible, focus moves to the
            // code with the cursor at its end. Further backspaces then continue into the code.
            if (editable?.isBlank() ?: true) {
                if (code.visibility == View.VISIBLE) {
                    code.requestFocus()
                    code.setSelection(code.text.length)
                }
            }
        }
    })

    code.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            // Once the code reaches four characters, for example "+380", its plus signs are
            // removed and "380" goes to the picker as a full number. The field is then hidden and
            // cleared, and the cursor returns to the end of the number.
            if ((editable?.length ?: 0) >= 4) {
                code.setVisibility(View.GONE)
                picker.setFullNumber(editable?.toString()?.replace("+", ""))
                code.setText("")
                number.requestFocus()
                number.setSelection(number.text.length)

            }
        }
    })

    // Starts in English, then switches to the picker language whose code equals the stored account
    // locale, if there is an account and a match. GlobalContext.get() requires Koin to be started
    // before this runs.
    picker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH)
    val account: Account? = GlobalContext.get().get<SharedPrefsManager>().account
    if (account != null) {
        val languages = CountryCodePicker.Language.values()
        val currentLocale = account.locale
        if (currentLocale != null) {
            val language = languages.firstOrNull { it.code == currentLocale }
            if (language != null) {
                picker.changeDefaultLanguage(language)
            }
        }
    }
}

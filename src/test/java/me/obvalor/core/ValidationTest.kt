package me.obvalor.core

import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.TextView
import me.obvalor.core.extensions.amount
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.stopKoin

/** The input checks that the forms rest on. */
@RunWith(RobolectricTestRunner::class)
class ValidationTest {
    // The manifest's App starts Koin for each test.
    @After
    fun tearDown() = stopKoin()

    @Test
    fun userNamesAreUpToTwentyLatinLettersAndDigits() {
        assertTrue("alice2024".isValidUserName())
        assertTrue("a".repeat(20).isValidUserName())
        assertFalse("a".repeat(21).isValidUserName())
        assertFalse("al ice".isValidUserName())
        assertFalse("josé".isValidUserName())
        assertFalse((null as String?).isValidUserName())
        assertEquals("a1", "a-1 é".excludeAllExceptLettersAndNumbers())
    }

    @Test
    fun emailsAndPasswordLength() {
        assertTrue("alice@mail.example".isValidEmail())
        assertFalse("alice@".isValidEmail())
        assertFalse("".isValidEmail())

        // The check answers true when the password is too short, and marks the field.
        val field = EditText(RuntimeEnvironment.getApplication())
        field.setText("12345")
        assertTrue(field.isLengthValidPassword())
        field.setText("123456")
        assertFalse(field.isLengthValidPassword())
    }

    @Test
    fun amountsKeepAtMostTwoDecimals() {
        val filter = DecimalDigitsInputFilter()
        fun typed(current: String) = filter.filter("1", 0, 1, SpannableStringBuilder(current), current.length, current.length)
        assertNull(typed("12.3"))
        assertNull(typed(""))
        assertEquals("", typed("12.34"))
        // The text after the edit is checked: a pasted amount with three decimals is refused, and a digit put before
        // an amount that already has two is kept.
        assertEquals("", filter.filter("12.345", 0, 6, SpannableStringBuilder(""), 0, 0))
        assertNull(filter.filter("1", 0, 1, SpannableStringBuilder("12.34"), 0, 0))

        // An amount shown in a text, with its dollar sign, reads back as the number.
        val shown = TextView(RuntimeEnvironment.getApplication())
        shown.amount = 12.5
        assertEquals("$12.50", shown.text.toString())
        assertEquals(12.5, shown.amount!!, 0.001)
    }
}

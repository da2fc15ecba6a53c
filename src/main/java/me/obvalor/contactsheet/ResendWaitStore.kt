package me.obvalor.contactsheet

/**
 * Top-level and mutable, so shared by the whole process; 10_000 ms is ten seconds.
 */
var delayMillis: Long = 10_000L

/**
 * The resend wait that the contact sheet's countdown starts from, kept in delayMillis.
 */
object ResendWaitStore {
    fun getWaitMillis(): Long = delayMillis

    fun setWaitMillis(millis: Long) {
        delayMillis = millis
    }
}

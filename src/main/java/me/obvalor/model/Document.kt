/*
 * Holds one identity document record: its status, type, number, personal names, dates and three
 * image strings. Every field is nullable and defaults to null, so a Document can be built from any
 * subset of values.
 */
package me.obvalor.model

/**
 * Dates are kept as raw strings and submitted as an Int; none of them are parsed or validated
 * here.
 */
data class Document(val uid: String? = null,
                    val submitted: Int? = null,
                    val submitted_date: String? = null,
                    val status: String? = null,
                    val status_date: String? = null,
                    val status_notes: String? = null,
                    val doc_type: String? = null,
                    val doc_number: String? = null,
                    val expiry_date: String? = null,
                    val name_first: String? = null,
                    val name_last: String? = null,
                    val name_middle: String? = null,
                    val date_of_birth: String? = null,
                    val img_front: String? = null,
                    val img_back: String? = null,
                    val img_selfie: String? = null) {
    /**
     * Status values a caller can compare with status; status itself is not restricted to these.
     */
    companion object {
        const val VERIFIED = "verified"
        const val REJECTED = "rejected"
        const val PENDING = "pending"
    }
}

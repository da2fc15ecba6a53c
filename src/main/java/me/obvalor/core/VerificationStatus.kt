/*
 * Lists the three possible outcomes of a verification.
 */
package me.obvalor.core

enum class VerificationStatus {
    STATUS_VERIFIED, STATUS_REJECTED, STATUS_PENDING
}

package me.obvalor.model

/**
 * uid is the payment request that the order opens.
 */
data class WebsiteResponse(val uid: String)

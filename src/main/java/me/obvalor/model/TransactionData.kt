package me.obvalor.model

import com.squareup.moshi.Json
import me.obvalor.core.GPBaseModel
import me.obvalor.core.languageTimezone.DynamicLabel

/**
 * One row of the transaction list; dest holds "in" or "out".
 */
data class TransactionData(
    @Json(name = "txn_id") val txnId: String,
    val dest: String,
    val date: String,
    val status: String,
    val amount: String,
    val summary: String? = null,
    val image: String,
    val details: List<DynamicLabel>? = null,
    val notes: String? = null
) : GPBaseModel()

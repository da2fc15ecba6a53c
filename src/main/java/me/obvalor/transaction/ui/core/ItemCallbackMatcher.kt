/*
 * Decides whether two list models are the same item for diffing. Models of different classes never
 * match; transactions match by txnId, and anything else by equals.
 */
package me.obvalor.transaction.ui.core

import me.obvalor.core.GPBaseModel
import me.obvalor.model.TransactionData

/**
 * Stateless; callers use the shared instance.
 */
internal class ItemCallbackMatcher private constructor() : (Pair<GPBaseModel, GPBaseModel>) -> Boolean {
    override fun invoke(items: Pair<GPBaseModel, GPBaseModel>) = isSameItem(items)

    private fun isSameItem(items: Pair<GPBaseModel, GPBaseModel>): Boolean {
        val (old, new) = items

        if (old.javaClass != new.javaClass) {
            return false
        }

        return if (new is TransactionData && old is TransactionData) {
            old.txnId == new.txnId
        } else {
            old == new
        }
    }

    companion object {
        val instance = ItemCallbackMatcher()
    }
}

package me.obvalor.transaction

import me.obvalor.res.transaction.appModule
import org.koin.core.module.Module

/**
 * The transaction definitions, which stand in res/transaction as its appModule.
 */
fun getTransactionModule(): Module = appModule

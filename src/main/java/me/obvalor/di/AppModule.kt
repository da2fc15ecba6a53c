package me.obvalor.di

import me.obvalor.di2.appModule
import org.koin.core.module.Module

/**
 * The card part's Koin module, as App loads it: the di2 definitions.
 */
fun getAppModule(): Module = appModule

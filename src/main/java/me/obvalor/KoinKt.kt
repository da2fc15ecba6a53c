/*
 * Builds the Koin module by running MainModuleDefinition's registrations on it.
 */
package me.obvalor

import org.koin.core.module.Module
import org.koin.dsl.module

val mainModule: Module = module(moduleDeclaration = MainModuleDefinition)

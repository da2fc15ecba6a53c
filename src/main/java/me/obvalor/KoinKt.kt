package me.obvalor

/**
 * The module's definitions all come from MainModuleDefinition, which fills it in when invoked.
 */
val mainModule: k.a.c.h.a = k.a.d.a.b(false, false, MainModuleDefinition, 3, null)

package me.obvalor.core.domain

/**
 * A Result that carries only an error, with the success type fixed to Nothing.
 */
open class Failure<out E>(val error: E) : Result<Nothing, E>()

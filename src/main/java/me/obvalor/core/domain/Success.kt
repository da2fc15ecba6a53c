package me.obvalor.core.domain

/**
 * Open, so subclasses still match an "is Success" check on a Result.
 */
open class Success<out S>(val data: S) : Result<S, Nothing>()

/*
 * The base type of the Success and Failure outcome classes.
 */
package me.obvalor.core.domain

/**
 * Covariance plus Nothing lets Success<Int> act as any Result<Int, E>.
 */
sealed class Result<out S, out E>

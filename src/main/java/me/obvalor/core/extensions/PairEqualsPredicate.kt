/*
 * Predicate that is true when a pair's two members are equal.
 */
package me.obvalor.core.extensions

internal object PairEqualsPredicate : (Pair<*, *>) -> Boolean {

    override fun invoke(pair: Pair<*, *>) = pair.first == pair.second
}

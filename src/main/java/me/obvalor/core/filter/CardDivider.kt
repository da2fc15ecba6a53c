/*
 * Declares an empty class with no members or behavior.
 */
package me.obvalor.core.filter

class CardDivider

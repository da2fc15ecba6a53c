/*
 * Common open base type for the items the pagination adapter shows.
 */
package me.obvalor.core

open class GPBaseModel : Any()

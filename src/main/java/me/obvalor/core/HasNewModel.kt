/*
 * List item that carries a label; as a data class, items with equal labels are equal.
 */
package me.obvalor.core

data class HasNewModel(val label: String)  : GPBaseModel()

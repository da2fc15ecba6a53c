/*
 * Each property access creates a new LabelManager and hands the lookup to it.
 */
@file:JvmName("LabelManagerKt")

package me.obvalor.core.labelManager

val String.getLabel: String
    get() = LabelManager().getLabel(this)

val String.getRequiredField: String
    get() = LabelManager().getRequiredField(this)

/*
 * Reads a declared field of the receiver, chosen by name or else the first of type T, and passes
 * its value to block; any failure just prints a stack trace.
 */
package me.obvalor.core.extensions

inline fun <reified T> Any?.useField(name: String? = null, block: (field: T) -> Unit) = try {
    val field = this!!.javaClass.declaredFields
        .first { name?.equals(it.name) ?: (it.type == T::class.java) }
    field.isAccessible = true
    block(field[this] as T)
} catch (e: Exception) {
    e.printStackTrace()
}

/*
 * A read-only Set over a private HashSet whose members are toggled: markUn adds an absent element
 * or removes a present one.
 */
package me.obvalor.core.extensions

class Mark<T : Any> : Set<T> {

    private val hashSet = HashSet<T>()

    fun clear() = hashSet.clear()
    override fun contains(element: T) = hashSet.contains(element)
    override fun containsAll(elements: Collection<T>) = hashSet.containsAll(elements)
    override fun isEmpty() = hashSet.isEmpty()

    override fun iterator(): Iterator<T> {
        return hashSet.iterator()
    }

    override val size get() = hashSet.size

    fun markUn(element: T) {
        if (!hashSet.add(element))
            hashSet.remove(element)
    }

    /**
     * A partly marked group gets fully added, a fully marked one clears the whole set, e.g.
     * {1,2,3} with [2,3] becomes empty.
     */
    fun markUnAll(elements: Collection<T>) {
        when {
            elements.any { contains(it) } -> when {
                elements.any { !contains(it) } -> hashSet.addAll(elements)
                else -> clear()
            }
            else -> hashSet.addAll(elements)
        }
    }
}

package app.util.collections

abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    /**
     * This is final, so subclasses define membership through containsEntry.
     */
    final override operator fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    /**
     * Returns `true` if this set holds an entry equal to [element].
     */
    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    /**
     * Removes an entry from this set.
     */
    @Suppress("UNCHECKED_CAST")
    open fun removeEntry(element: Map.Entry<*, *>): Boolean {
        return super.remove(element as E)
    }

    /**
     * Removal always goes through removeEntry, which subclasses may override.
     */
    final override fun remove(element: E): Boolean {
        return (removeEntry(element))
    }
}

/*
 * A read-only list of enum constants whose size and get throw NullPointerException. Ordinals are
 * never negative, so indexOf throws for every element, and lastIndexOf and contains, which call
 * it, throw too.
 */
package app.enumlist

import java.io.Serializable

class EnumEntries<T : Enum<T>> : AbstractList<T>(), Serializable {
    // No entries are held, so every lookup fails with a NullPointerException.
    override val size: Int
        get() = throw NullPointerException()

    override fun get(index: Int): T {
        throw NullPointerException()
    }

    override fun indexOf(element: T): Int {
        val ordinal: Int = element.ordinal
        if (ordinal >= 0) {
            throw NullPointerException()
        }
        return -1
    }

    override fun lastIndexOf(element: T): Int {
        return indexOf(element)
    }

    override fun contains(element: T): Boolean {
        return indexOf(element) >= 0
    }
}

/*
 * Iterates a TrackedList in both directions and lets callers add, remove or set elements through
 * the iterator. A modification count copied from the list is checked before each call that reads
 * or mutates, so edits made elsewhere throw ConcurrentModificationException. The iterator's own
 * edits refresh that copy.
 */
package app.core

import java.util.ConcurrentModificationException

class CheckedListIterator<T>(val list: TrackedList<T>, index: Int) : MutableListIterator<T> {
    var modCount = list.modificationCount()
    /**
     * The cursor sits just after this element, so a start index of 0 gives -1 and next() reads
     * index + 1.
     */
    var index = index - 1
    /**
     * Index of the element that next() or previous() returned last; remove() and set() act on it.
     */
    var lastIndex = -1

    fun checkForComodification() {
        if (list.modificationCount() != modCount) {
            throw ConcurrentModificationException()
        }
    }

    override fun add(element: T) {
        checkForComodification()
        list.add(index + 1, element)
        index++
        modCount = list.modificationCount()
    }

    override fun hasNext(): Boolean = index < list.size - 1

    override fun hasPrevious(): Boolean = index >= 0

    override fun next(): T {
        checkForComodification()
        ListIndexChecks.checkIndex(index + 1, list.size)
        val result = list.get(index + 1)
        index++
        lastIndex = index
        return result
    }

    override fun nextIndex(): Int = index + 1

    override fun previous(): T {
        checkForComodification()
        ListIndexChecks.checkIndex(index, list.size)
        val result = list.get(index)
        lastIndex = index
        index--
        return result
    }

    override fun previousIndex(): Int = index

    override fun remove() {
        checkForComodification()
        list.removeAt(lastIndex)
        // Later elements shift down, so if next() had returned index 3, index becomes 2 and next()
        // reads the new element at 3.
        index = lastIndex - 1
        modCount = list.modificationCount()
    }

    override fun set(element: T) {
        checkForComodification()
        list.set(lastIndex, element)
        modCount = list.modificationCount()
    }
}

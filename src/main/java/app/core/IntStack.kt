/*
 * A growable int stack on an array that doubles when full, for example from 10 to 20 slots.
 */
package app.core

class IntStack {
    var elements = IntArray(10)
    var size = 0
    fun pop(): Int = elements[--size]
    fun push(value: Int) {
        if (size >= elements.size) elements = elements.copyOf(elements.size * 2)
        elements[size++] = value
    }
}

/*
 * Cycles through distinct items, starting from the first one added; duplicates are rejected and
 * the last item can't be removed.
 */
package com.lornetec.slideronepro.util

class CircularList<T>(initialItem: T) {
    private val list: MutableList<T> = ArrayList()
    private var index = -1;

    init {
        list.add(initialItem);
    }

    fun add(item: T): Boolean = !list.contains(item) && list.add(item);

    /**
     * Keeping at least one item stops next() from taking a modulo of zero.
     */
    fun remove(item: T): Boolean = list.size > 1 && list.remove(item)

    fun next(): T {
        index = (index + 1) % list.size;
        return list[index % list.size];
    }
}

/*
 * Checks CircularList. next() cycles from the first item in insertion order, and add refuses a
 * duplicate. After a remove, the cycle carries on from where it was, and the last remaining item
 * cannot be removed.
 */
package com.lornetec.slideronepro

import com.lornetec.slideronepro.util.CircularList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CircularListTest {

    @Test
    fun cyclesInOrderWithoutDuplicatesAndKeepsOneItem() {
        val list = CircularList("status")
        assertFalse(list.add("status"))
        list.add("timelapse")
        list.add("stop motion")
        assertEquals(listOf("status", "timelapse", "stop motion", "status"), List(4) { list.next() })
        list.remove("timelapse")
        assertEquals(listOf("stop motion", "status"), List(2) { list.next() })
        list.remove("stop motion")
        assertFalse(list.remove("status"))
        assertEquals(listOf("status", "status"), List(2) { list.next() })
    }
}

/*
 * Keeps keys in insertion order in a list beside a key-to-value map, so a key's predecessor can be
 * found and its value looked up; put and remove change both together.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout

import java.util.LinkedHashMap
import java.util.LinkedList

class LinkedStack<K, V> {
    private val mLinkedList = LinkedList<K>()
    private val mTraceInfoHashMap = LinkedHashMap<K, V>()

    fun put(k: K, v: V) {
        // Putting an existing key again adds a second list entry, while the map keeps only the
        // latest value.
        mLinkedList.add(k)
        mTraceInfoHashMap[k] = v
    }

    fun remove(k: K) {
        mLinkedList.remove(k)
        mTraceInfoHashMap.remove(k)
    }

    fun before(k: K): K? {
        val index = mLinkedList.indexOf(k)
        // Index -1 (absent) and index 0 (first key) both have no predecessor, so both return null.
        if (index < 1) return null
        return mLinkedList[index - 1]
    }

    operator fun get(k: K): V? {
        return mTraceInfoHashMap[k]
    }

    fun getKey(index: Int): K {
        return mLinkedList[index]
    }

    fun size(): Int {
        return mLinkedList.size
    }
}

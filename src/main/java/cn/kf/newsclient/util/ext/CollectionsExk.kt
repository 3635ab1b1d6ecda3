package cn.kf.newsclient.util.ext

/**
 * Extension function to add to a MutableMap a key-value pair if the value is not null
 */
inline fun <K, V : Any> MutableMap<K, V>.putIfNotNull(key: K, value: V?) {
    // A null value leaves any existing entry for the key untouched.
    value?.let { put(key, value) }
}

/**
 * @return the index (starting at startPos) of the first element matching
 *         the given [predicate], or [Int.MAX_VALUE] if the list does not contain such element.
 *
 * @param startPos start position to find
 * @param predicate the predicate for finding
 */
inline fun <T> List<T>.indexOfFirstFromPos(startPos: Int, predicate: (T) -> Boolean): Int {
    // startPos must not be negative. At or past size, no element is checked.
    for (index in startPos until size) {
        if (predicate(this[index])) {
            return index
        }
    }

    // Int.MAX_VALUE rather than -1, so "not found" sorts after any real index.
    return Int.MAX_VALUE
}

fun <T> List<T>?.tryGet(position: Int): T? {
    return if (this == null) {
        null
    } else if (position in 0..(this.size - 1)) {
        this[position]
    } else {
        null
    }
}

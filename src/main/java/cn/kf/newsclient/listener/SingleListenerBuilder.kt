/*
 * Stores one item-click callback that takes an index, and each call to item replaces the earlier
 * one.
 */
package cn.kf.newsclient.listener

class SingleListenerBuilder {
    internal var itemClick: ((index: Int) -> Unit)? = null

    fun item(action: (index: Int) -> Unit) {
        itemClick = action
    }
}

/*
 * Holds optional callbacks for before, during and after a text change. Each is set by its on...
 * method into a public field that stays null until then. The after callback takes a String, while
 * the other two take a CharSequence.
 */
package com.fenvoza.zvmodule.listener

/**
 * TextWatchListener
 */
class TextWatchListener {
    var mBeforeAction: ((text: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null
    var mAfterAction: ((text: String) -> Unit)? = null
    var mChangeAction: ((text: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null

    /**
     * 监听改变前
     */
    fun onBefore(action: (text: CharSequence, start: Int, count: Int, after: Int) -> Unit) {
        mBeforeAction = action
    }

    /**
     * 监听改变后
     */
    fun onAfter(action: (text: String) -> Unit) {
        mAfterAction = action
    }

    /**
     * 监听改变中
     */
    fun onChange(action: (text: CharSequence, start: Int, before: Int, count: Int) -> Unit) {
        mChangeAction = action
    }
}

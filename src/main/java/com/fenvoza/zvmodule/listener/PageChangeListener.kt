/*
 * Holds optional callbacks for page state changes, scrolling and selection. Each on... method
 * stores its lambda in the matching public field. Fields stay null until registered, and a repeat
 * call replaces the earlier lambda.
 */
package com.fenvoza.zvmodule.listener

/**
 * PageChangeListener
 * 滑动监听
 */
class PageChangeListener {
    var mStateChangeAction: ((state: Int) -> Unit)? = null                      //状态改变回调
    var mPageScrolledAction: ((position: Int, preOffset: Float, preOffsetPixels: Int) -> Unit)? = null    //滑动回调
    var mPageSelectedAction: ((position: Int) -> Unit)? = null                  //选中回调

    /**
     * 监听改变
     */
    fun onStateChange(action: (state: Int) -> Unit) {
        mStateChangeAction = action
    }

    /**
     * 滑动
     */
    fun onPageScrolled(action: (position: Int, preOffset: Float, preOffsetPixels: Int) -> Unit) {
        mPageScrolledAction = action
    }

    /**
     * 选中
     */
    fun onPageSelected(action: (position: Int) -> Unit) {
        mPageSelectedAction = action
    }
}

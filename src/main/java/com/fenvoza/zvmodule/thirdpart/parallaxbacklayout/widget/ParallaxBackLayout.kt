/*
 * FrameLayout that carries the swipe-back edge flag, which defaults to left (1), and system-bar
 * offsets, which default to zero.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget

import android.content.Context
import android.widget.FrameLayout

/**
 * 滑动返回的容器：滑动边（1 左、2 右、4 上、8 下）与系统栏偏移
 */
class ParallaxBackLayout(context: Context) : FrameLayout(context) {
    var edgeFlag = 1
    var systemLeft = 0
    var systemTop = 0
}

/*
 * Smooth scroller that stops with the target item's start edge aligned to the list's start edge on
 * both axes, at a speed scaled by screen density.
 */
package cn.kf.newsclient.module.news.view

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        //item 的顶部与 RecycleView 顶部对齐
        return SNAP_TO_START
    }

    override fun getHorizontalSnapPreference(): Int {
        //item 的左边与 RecycleView 左边对齐
        return SNAP_TO_START
    }

    /**
     * At 480 dpi this gives 8 / 480 ≈ 0.017 ms per pixel, so scrolling 1000 px takes about 17 ms.
     */
    override fun  calculateSpeedPerPixel(displayMetrics: DisplayMetrics):Float{
        // 此处修改播放速度
        // 返回的数是滑动1像素的时间，单位是毫秒
        return 8f/displayMetrics.densityDpi
    }
}

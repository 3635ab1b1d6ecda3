/*
 * Pager title that switches between the normal and selected colours at the halfway point of a
 * swipe instead of blending them.
 */
package cn.kf.newsclient.widget.indicator

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 滑动过半时切换颜色的标题
 */
class ColorFlipPagerTitleView(context: Context) : SimplePagerTitleView(context) {

    private val changePercent = 0.5f

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // E.g. at leavePercent 0.6 the title already shows the normal colour; at 0.4 it still
        // shows the selected one.
        setTextColor(if (leavePercent >= changePercent) mNormalColor else mSelectedColor)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        setTextColor(if (enterPercent >= changePercent) mSelectedColor else mNormalColor)
    }
}

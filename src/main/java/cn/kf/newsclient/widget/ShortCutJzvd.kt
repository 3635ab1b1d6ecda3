/*
 * Short-video player built on JzvdStd with the same two constructors; its only change is hiding
 * the fullscreen button once the standard init has run.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.jzvd.JzvdStd

/**
 * 竖屏短视频播放器：铺满所在区域，不提供全屏切换
 */
class ShortCutJzvd : JzvdStd {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context) {
        super.init(context)
        fullscreenButton.visibility = View.GONE
    }
}

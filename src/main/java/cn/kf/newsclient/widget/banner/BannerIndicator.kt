/*
 * RectangleIndicator used outside the Banner: setIndicators swaps in the given IndicatorConfig and
 * requests a layout so the indicator is measured again with it.
 */
package cn.kf.newsclient.widget.banner

import android.content.Context
import android.util.AttributeSet

import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator

/**
 * 放在 Banner 外面的矩形指示器，使用 Banner 的指示器配置
 */
class BannerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RectangleIndicator(context, attrs, defStyleAttr) {

    fun setIndicators(config: IndicatorConfig) {
        this.config = config
        requestLayout()
    }
}

/*
 * Inflates a header that holds one news carousel, which is hidden when setData receives an empty
 * list. Otherwise bannerList is refilled, and banner1 is sized to a 345:192 ratio from the screen
 * width minus 30 dp. The carousel then gets an alpha page transform, a NormalBannerAdapter and a
 * right-aligned rectangle indicator. Tapping a slide passes that item's fields to
 * NewsJumpUtil.jumpTo.
 */
package cn.kf.newsclient.module.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.widget.banner.NormalBannerAdapter

import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.transformer.AlphaPageTransformer
import com.youth.banner.util.BannerUtils
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.view_home_normal_column_header.view.*

/**
 *  Description : 一般栏目头部
 */

class NormalColumnHeaderView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(mContext, attrs, defStyleAttr) {

    // The click listener reads this same list by position, so it is cleared and refilled in place.
    private val bannerList = arrayListOf<NewsBean>()

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.view_home_normal_column_header, this)
    }

    fun setData(list: MutableList<NewsBean>) {
        // Empty input hides lTopBanner and returns before the carousel is touched, so any adapter
        // set earlier stays attached.
        if (list.isEmpty()) {
            lTopBanner.gone()
            return
        }
        lTopBanner.visible()
        initBanner(list)
    }

    private fun initBanner(data: MutableList<NewsBean>) {
        bannerList.clear()
        bannerList.addAll(data)
        banner1?.let {
            val r = UIUtils.getScreenWidth() - UIUtils.dip2Px(30)
            // Height follows a 345:192 ratio; for example, r = 1050 px gives 1050 * 192 / 345 ≈
            // 584 px.
            val h = ((r * 192) / 345).toInt()
            val params = it.layoutParams
            params.height = h  //动态设置高度
            // Assigning layoutParams back makes the view request a new layout with the new height.
            it.layoutParams = params
            it.addPageTransformer(AlphaPageTransformer())
            val pagerAdapter = NormalBannerAdapter(bannerList)
            // The listener uses position to index bannerList, and it does nothing if the list is
            // empty.
            pagerAdapter.setOnBannerListener { data, position ->
                if (bannerList.isNotEmpty()) {
                    NewsJumpUtil.jumpTo(
                        context, bannerList[position].contentType.toString(),
                        bannerList[position].jsonLink,
                        bannerList[position].jsonLink,
                        bannerList[position].contributeUID ?: "0",
                        bannerList[position].title,
                        bannerList[position].summary,
                        bannerList[position].logoFile,
                        bannerList[position].alias
                    )
                }
            }
            findViewById<Banner<NewsBean, NormalBannerAdapter>>(R.id.banner1).setAdapter(pagerAdapter)
            it.setIndicator(RectangleIndicator(context))
            it.setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            it.setIndicatorMargins(
                IndicatorConfig.Margins(
                    0, 0,
                    BannerUtils.dp2px(10f).toInt(), BannerUtils.dp2px(10f).toInt()
                )
            )
        }
    }

}

/*
 * Inflates a header layout and fills three separate parts from three setters: a news carousel, a
 * list of pinned headlines, and a grid of diamond entries. setData fills the carousel, setTopList
 * shows the top card and builds a vertical list of scrolling titles, and setDiamond shows the
 * entry area when it is given items. Entries are capped at 32 and split into pages of eight; more
 * than eight go to a paged banner with an indicator, and otherwise one page goes to viewPager.
 * Tapping a carousel slide or a headline passes that item's fields to NewsJumpUtil.jumpTo.
 * bannerList and kingkongList are cleared and refilled on each call, so the latest call decides
 * what is shown.
 */
package cn.kf.newsclient.module.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.Diamond
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.adapter.HomeKingKongAdapter
import cn.kf.newsclient.module.news.adapter.HomeKingKongBannerAdapter
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.getAdapter
import cn.kf.newsclient.widget.HorizontalMarqueeView
import cn.kf.newsclient.widget.banner.HomeBannerAdapter

import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.transformer.AlphaPageTransformer
import com.youth.banner.util.BannerUtils
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.view_home_header.view.*

/**
 *  Description : 首页头部
 */

class HomeHeaderView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(mContext, attrs, defStyleAttr) {

    // The carousel's click handler reads this list by position, so the list is refilled in place
    // rather than replaced.
    private val bannerList = arrayListOf<NewsBean>()
    // After initDiamond this holds at most 32 entries, and each page is a subList view over this
    // list rather than a copy.
    var kingkongList = mutableListOf<Diamond>()

    init {
        initView()
    }

    private fun initView() {
        // Inflating with this view as the root adds the layout's views as children, which is what
        // lets synthetic references such as topCard and recyclerView resolve after init.
        View.inflate(context, R.layout.view_home_header, this)
    }

    fun setData(list: MutableList<NewsBean>) {
        initBanner(list)
    }

    fun setTopList(list: MutableList<NewsBean>) {
        initTopList(list)
    }

    private fun initTopList(list: MutableList<NewsBean>) {
        // The card is made visible on every call, even when the list is empty.
        topCard.visible()

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The adapter gets a copy of the list through toMutableList, so later changes to the
        // caller's list do not reach it.
        val adapter = getAdapter(
            R.layout.item_feed_top,
            converter = { helper, item ->
                val news_title = helper.getView<HorizontalMarqueeView>(R.id.news_title)
                val ivTopLabel = helper.getView<ImageView>(R.id.ivTopLabel)
                val ivLeftDot = helper.getView<ImageView>(R.id.ivLeftDot)
                if (helper.adapterPosition == 0) {
                    // The first row shows the top label icon in place of the dot, and every later
                    // row hides the label and shows the dot.
                    ivTopLabel.setImageResource(R.mipmap.ic_home_card_top)
                    ivTopLabel.visible()
                    ivLeftDot.gone()
                } else {
                    // Rows are recycled, so the label image is reset before it is hidden, in case
                    // this row earlier showed position 0.
                    ivTopLabel.setImageResource(R.drawable.shape_circle)
                    ivTopLabel.gone()
                    ivLeftDot.visible()
                }
                news_title.setMarqueeTv(item.title ?: "")
                news_title.startAndTextAnim()

                news_title.andTextView.setOnClickListener {
                    // Tapping the scrolling text opens the item; a null jsonLink or url becomes an
                    // empty string, and a null contributeUID becomes "0".
                    NewsJumpUtil.jumpTo(
                        context,
                        item.contentType.toString(),
                        item.jsonLink ?: "",
                        item.url ?: "",
                        item.contributeUID ?: "0", item.title, item.summary,
                        item.logoFile, item.alias
                    )
                }
            }, list.toMutableList()
        )
        recyclerView.adapter = adapter
    }

    fun setDiamond(list: MutableList<Diamond>) {
        // An empty list returns without changing llDiamond, so an area shown by an earlier call
        // stays visible.
        if (list.size > 0) {
            llDiamond.visible()
            initDiamond(list)
        }
    }

    private fun initDiamond(data: MutableList<Diamond>) {
        kingkongList.clear()
        // take(32) keeps at most the first 32 entries, which is at most four pages of eight.
        kingkongList.addAll(data.take(32) ?: mutableListOf())
        val pageDatas = mutableListOf<List<Diamond>>()
        // Ceiling division: 19 entries give 19 / 8 = 2, plus 1 for the remainder of 3, so 3 pages.
        var loopCount = kingkongList.size / 8
        if (kingkongList.size % 8 > 0) {
            loopCount++
        }
        // Eight or fewer entries take the single-page viewPager branch, and nine or more use the
        // paged banner.
        if (kingkongList.size > 8) {
            indicator.visible()
            banner.visible()
            viewPager.gone()
            for (i in 0 until loopCount) {
                val start = i * 8
                // The last page is clipped to the list size, so with 19 entries page index 2
                // covers 16 until 19.
                var end = (i + 1) * 8
                if (end > kingkongList.size) {
                    end = kingkongList.size
                }
                val pageList = kingkongList.subList(start, end)
                pageDatas.add(pageList)
            }

            banner.setIndicator(indicator, false)
            banner.setIndicatorSelectedWidth(BannerUtils.dp2px(15f).toInt())

            val bannerAdapter = HomeKingKongBannerAdapter(pageDatas)
            // This is the same view as banner, looked up by id with explicit generic types so that
            // setAdapter accepts the typed adapter.
            findViewById<Banner<List<Diamond>, HomeKingKongBannerAdapter>>(R.id.banner).setAdapter(bannerAdapter)
            // With auto-looping off, the pages change only when the user swipes.
            banner.isAutoLoop(false)
        } else {
            viewPager.visible()
            banner.gone()
            indicator.gone()

            // All entries become one page, wrapped in a one-element list of pages.
            pageDatas.addAll(arrayListOf(kingkongList.subList(0, kingkongList.size)))
            val homeKingKongAdapter = HomeKingKongAdapter(pageDatas)
            viewPager.adapter = homeKingKongAdapter
            homeKingKongAdapter.notifyDataSetChanged()
        }
    }

    private fun initBanner(data: MutableList<NewsBean>) {
        bannerList.clear()
        bannerList.addAll(data)
        // If banner1 is null, the safe call skips all carousel setup.
        banner1?.let {
            it.layoutParams
            UIUtils.getScreenWidth()
            it.addPageTransformer(AlphaPageTransformer())
            val pagerAdapter = HomeBannerAdapter(bannerList)
            // The handler indexes bannerList by the clicked position, and the isNotEmpty check
            // skips the jump when the list has been emptied.
            pagerAdapter.setOnBannerListener { data, position ->
                if (bannerList.isNotEmpty()) {
                    NewsJumpUtil.jumpTo(
                        context, bannerList[position].contentType.toString(),
                        bannerList[position].jsonLink,
                        bannerList[position].url,
                        bannerList[position].contributeUID ?: "0",
                        bannerList[position].title,
                        bannerList[position].summary,
                        bannerList[position].logoFile,
                        bannerList[position].alias
                    )
                }
            }
            findViewById<Banner<NewsBean, HomeBannerAdapter>>(R.id.banner1).setAdapter(pagerAdapter)
            // The indicator is aligned to the right, with 10 dp right and bottom margins.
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

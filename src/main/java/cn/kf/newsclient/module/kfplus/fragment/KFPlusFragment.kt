/*
 * Builds a three-tab page in which a view pager holds article, local and rank child fragments,
 * bound to a tab strip with colour-flipping titles and a short red line under the selected tab.
 * Each page change is stored in nowPage, which the search button reads to pick the search mode it
 * launches. The fragment joins the event bus in initView and leaves it in onDestroy, and an
 * ATTENTION_GO_LOCAL event switches the pager to the second tab.
 */
package cn.kf.newsclient.module.kfplus.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.main.ViewPageAdapter
import cn.kf.newsclient.module.mine.activity.PersonCenterActivity
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.page.BaseFragment
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.indicator.ColorFlipPagerTitleView
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.toBundle
import kotlinx.android.synthetic.main.fragment_kfplus.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KFPlusFragment : BaseFragment() {

    /**
     * The order of these titles fixes the page indexes: 0 is articles, 1 is local and 2 is rank.
     * initIndicator matches on these exact strings and onMessageEvent uses index 1 directly, so
     * renaming or reordering a title needs both places changed.
     */
    private val titleList = arrayListOf("文章", "本地号", "排名")
    private val fragmentList = arrayListOf<Fragment>()
    private lateinit var viewPageAdapter: ViewPageAdapter
    /**
     * Holds the index of the selected page and is changed only by onPageSelected. It starts at 0,
     * which matches the pager's first page.
     */
    var nowPage = 0

    override fun getLayoutId() = R.layout.fragment_kfplus

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        initIndicator()
        // Registration comes after the indicator and pager are set up, so an incoming event can
        // safely change viewPager.
        registerEBus(this)
    }

    private fun initIndicator() {
        for (i in titleList.indices) {
            // Any title other than the first two falls through to the rank fragment. fragmentList
            // therefore always matches titleList in size and order.
            if (titleList[i] == "文章") {
                fragmentList.add(KFPlusArticleFragment())
            } else if (titleList[i] == "本地号") {
                fragmentList.add(KFPlusLocalFragment())
            } else {
                fragmentList.add(KFPlusRankFragment())
            }
        }
        // childFragmentManager is used because the pages are nested inside this fragment.
        viewPageAdapter = ViewPageAdapter(childFragmentManager, fragmentList, titleList)
        viewPager.adapter = viewPageAdapter
        viewPager.pageChange {
            onPageSelected { nowPage = it }
        }
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.isReselectWhenLayout = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = titleList[index]
                colorFlipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                colorFlipPagerTitleView.normalColor = Color.parseColor("#333333")
                colorFlipPagerTitleView.selectedColor = Color.parseColor("#D7000F")
                // Tapping a title only moves the pager. The highlight and line then follow through
                // the ViewPagerHelper binding.
                colorFlipPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // In MODE_EXACTLY the line keeps the fixed 10dp lineWidth instead of stretching to
                // the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D7000F"))
                return indicator
            }
        }
        magic_indicator1.navigator = commonNavigator
        // Forwards the pager's scroll and selection callbacks to the indicator, so the title
        // colours and the line track swipes.
        ViewPagerHelper.bind(magic_indicator1, viewPager)
    }

    override fun addListener() {
        ivSearch.click {
            // Page 0 (articles) opens search with "sartcle", and every other page, both local and
            // rank, uses "studio".
            if (nowPage == 0) {
                // If the fragment is detached, activity is null and nothing is launched.
                activity?.let {
                    val intent = Intent(it, SearchResultActivity::class.java)
                    intent.putExtras(arrayOf(SearchResultActivity.FROM to "sartcle").toBundle())
                    it.startActivity(intent)
                }
            } else {
                activity?.let {
                    val intent = Intent(it, SearchResultActivity::class.java)
                    intent.putExtras(arrayOf(SearchResultActivity.FROM to "studio").toBundle())
                    it.startActivity(intent)
                }
            }
        }
        ivMine.click {
            activity?.let {
                it.startActivity(Intent(it, PersonCenterActivity::class.java))
            }
        }
    }

    /**
     * The event is delivered on the main thread because the handler changes the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        if (EventCode.ATTENTION_GO_LOCAL == event.eventType) {
            // Index 1 is the local tab given titleList's order. The pager's onPageSelected then
            // updates nowPage to 1.
            viewPager.currentItem = 1
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEBus in initView, so the bus stops delivering events to this
        // fragment.
        unRegisterEBus(this)
    }

}

/*
 * Shows a paged list of video channels with a tab strip above it, and recolours the header and
 * status bar to suit the selected channel. initView calls reload, which asks HomeInfoVModel for
 * channels; createObserver waits for the result and passes each entry coded "catalog" to
 * initViewpager. initViewpager rebuilds the tabs, the child fragments and the adapter, putting the
 * "本地视频" channel first. Page selection switches the header between a white-on-black theme for that
 * channel and a dark-on-light theme for all others, and tells MainActivity which tab background to
 * use. Changing page or hiding this fragment stops video playback.
 */
package cn.kf.newsclient.module.video.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.main.ViewPageAdapter
import cn.kf.newsclient.module.mine.activity.PersonCenterActivity
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.setTopBarDark
import cn.kf.newsclient.util.ext.setTopBarWhite
import cn.kf.newsclient.widget.indicator.ColorFlipPagerTitleView

import com.ralnenor.lib_base.ext.getDp
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.pageChange

import kotlinx.android.synthetic.main.fragment_video.*

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class VideoFragment : BaseVMFragment<HomeInfoVModel>() {

    /**
     * Listener registered by initViewpager; the selected tab gets a custom text view and the
     * unselected one goes back to plain text.
     */
    private val onTabSelect = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Clearing the custom view lets the tab fall back to its plain text styling.
            tab?.customView = null
        }

        // Reads the title from tabLayout.selectedTabPosition rather than from the tab argument, so
        // titleList must already hold one entry for each tab when this fires.
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView = null
            val layout = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_tab_home_title,
                tabLayout,
                false
            ) as LinearLayout
            val tv = layout.findViewById<TextView>(R.id.tab)
            tv.text = titleList[tabLayout.selectedTabPosition]
            // The "本地视频" channel sits on a dark header, so its label is white; every other channel
            // uses the primary colour.
            if(titleList[tabLayout.selectedTabPosition]=="本地视频"){
                tv.setTextColor(resources.getColor(R.color.white))
            }else{
                tv.setTextColor(resources.getColor(R.color.color_primary))
            }
            tab?.setText(titleList[tabLayout.selectedTabPosition])?.setCustomView(tv)
        }

    }

    override fun createObserver() {
        // A reload can deliver the list again; each delivery that holds a "catalog" entry rebuilds
        // the pager from scratch, and the empty error callback leaves the current pages as they
        // are.
        mViewModel.mVideoChannelsResult.observe(this) { state ->
            onSResult(state, {
                it.forEach {
                    if ("catalog" == it.code) {
                        initViewpager(it.list)
                    }
                }
            }, {})
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only VideoTabSelectFragment pages play inline video here, so only they are paused when
        // this fragment is hidden.
        if (hidden) {
            for (i in fragmentList) {
                if (i is VideoTabSelectFragment) {
                    i.pausePlay()
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    override fun addListener() {
        ivSearch.click {
            activity?.startActivity(Intent(activity, SearchResultActivity::class.java))
        }
        ivMine.click {
            activity?.startActivity(Intent(activity, PersonCenterActivity::class.java))
        }
    }

    private lateinit var viewPageAdapter: ViewPageAdapter
    /**
     * Channel titles in page order, rebuilt by initViewpager and read by the tab listener, the
     * navigator adapter and the page listener.
     */
    val titleList = arrayListOf<String>()
    /**
     * Child pages in the same order as titleList, so index i of each list describes the same
     * channel.
     */
    private val fragmentList = arrayListOf<Fragment>()
    override fun initView() {
        // Keeps the layout fixed when the soft keyboard opens, and keeps the screen on while video
        // pages are shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ImmersionBar.with(this)
            .statusBarView(statusBar)
            .init()
        // Starts the channel request; the pager is only built later, when createObserver receives
        // the result.
        reload()
    }

    fun reload() {
        mViewModel.getVideoChannel("https://www.newsportal.example/json/sp")

    }

    /**
     * Called again on each result, so it clears every list and tab first and re-adds the listener,
     * so it is never registered twice.
     */
    internal fun initViewpager(list: List<ChannelBean>) {
        tabLayout.removeAllTabs()
        tabLayout.removeOnTabSelectedListener(onTabSelect)
        tabLayout.addOnTabSelectedListener(onTabSelect)
        // Links the tabs to the pager before the adapter exists; the second argument asks
        // TabLayout to refresh its tabs when the adapter changes.
        tabLayout.setupWithViewPager(viewPager, true)
        titleList.clear()
        fragmentList.clear()
        // The local video channel is always placed first
        for (i in 0 until list.size) {
            // Inserting at index 0 moves the "本地视频" title to the front. Example: channels [A,
            // 本地视频, B] give [本地视频, A, B].
            if (list[i].catalogName == "本地视频") {
                titleList.add(0, list[i].catalogName)
            } else {
                titleList.add(list[i].catalogName)
            }
        }
        // Uses the same insert rule as the title loop, so the fragments line up with titleList:
        // the same example gives [local page, A list, B list].
        for (i in 0 until titleList.size) {
            if (list[i].catalogName == "本地视频") {
                fragmentList.add(0, VideoTabSelectFragment.newInstance(list[i]))
            } else {
                fragmentList.add(VideoListFragment.newInstance(list[i]))
            }
        }

        for (i in titleList) {
            tabLayout.addTab(tabLayout.newTab().setText(i))
        }


        // The adapter gets the very lists held in the fields, so later clears and adds in this
        // method change what it sees.
        viewPageAdapter = ViewPageAdapter(childFragmentManager, fragmentList, titleList)
        viewPager.adapter = viewPageAdapter

        viewPager.pageChange {
            onPageSelected {
                // Stops any video still playing on the page being left.
                Jzvd.releaseAllVideos()
            }
        }
        // Page titles get a 10×3 dp red line indicator and 18 dp text; a click on a title jumps to
        // its page.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.isReselectWhenLayout = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int = titleList.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D7000F"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorFlipPagerTitleView(context)

                simplePagerTitleView.text = titleList[index]


                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                // The colours depend on currentSelectItem at the time the view is built: white
                // normal text on page 0, dark grey otherwise, and red when selected in both cases.
                if (currentSelectItem == 0) {
                    simplePagerTitleView.normalColor = Color.parseColor("#FFFFFF")
                    simplePagerTitleView.selectedColor = Color.parseColor("#D7000F")
                } else {
                    simplePagerTitleView.normalColor = Color.parseColor("#333333")
                    simplePagerTitleView.selectedColor = Color.parseColor("#D7000F")
                }
                simplePagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return simplePagerTitleView
            }
        }
        commonNavigatorAdapter = commonNavigator
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // currentSelectItem is stored first, because both this branch and the navigator title
            // colours read it.
            override fun onPageSelected(position: Int) {
                currentSelectItem = position
                val hostActivity = requireActivity()
                // Dark theme for the local channel: white icons, a clear header, a black status
                // bar with light text, white tab text and indicator, and the tab bar background
                // switched off in MainActivity.
                if (titleList[currentSelectItem] == "本地视频") {
                    requireActivity().window.setTopBarWhite()
                    ivSearch.setImageResource(R.mipmap.ico_search_big_white)
                    ivMine.setImageResource(R.mipmap.icon_kfplus_mine_white)
                    header.setBackgroundColor(Color.parseColor("#00000000"))
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_12_white)
                    tabLayout.setTabTextColors(
                        Color.parseColor("#bfffffff"),
                        resources.getColor(R.color.white)
                    )
                    tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.white))
                    tabLayout.setSelectedTabIndicatorHeight(2.getDp)
                    tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                    statusBar.setBackgroundColor(Color.BLACK)
                    ImmersionBar.with(this@VideoFragment)
                        .statusBarDarkFont(false)
                        .statusBarView(statusBar)
                        .init()

                    if (hostActivity is MainActivity) {
                        hostActivity.setTabBackground(false)
                    }

                } else {
                    // Light theme for all other channels: dark status bar text, dark icons, a
                    // light grey header and status bar, primary-coloured tabs, and the tab bar
                    // background switched on in MainActivity.
                    ImmersionBar.with(this@VideoFragment)
                        .statusBarDarkFont(true)
                        .statusBarView(statusBar)
                        .init()

                    ivSearch.setImageResource(R.mipmap.ico_search_big)
                    ivMine.setImageResource(R.mipmap.icon_kfplus_mine)
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_12)
                    tabLayout.setTabTextColors(
                        Color.parseColor("#bf333333"),
                        resources.getColor(R.color.color_primary)
                    )
                    tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.color_primary))

                    tabLayout.setSelectedTabIndicatorHeight(2.getDp)
                    tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

                    statusBar.setBackgroundColor(Color.parseColor("#f7f7f7"))
                    requireActivity().window.setTopBarDark()
                    header.setBackgroundColor(Color.parseColor("#f7f7f7"))
                    if (hostActivity is MainActivity) {
                        hostActivity.setTabBackground(true)
                    }
                }
            }

        })
        // Passing false shows the first page without a scroll animation.
        viewPager.setCurrentItem(0, false)
    }

    /**
     * Index of the page last reported by onPageSelected; starts at 0, the "本地视频" page when that
     * channel exists.
     */
    var currentSelectItem = 0

    /**
     * Holds the CommonNavigator built in initViewpager, replaced on each rebuild.
     */
    private lateinit var commonNavigatorAdapter: CommonNavigator
}

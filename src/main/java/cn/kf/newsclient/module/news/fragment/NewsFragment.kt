/*
 * Hosts the news home screen: a ViewPager of channel pages with a MagicIndicator tab strip above
 * it, built from the user's selected channels. The selection is restored from SPUtils in initView,
 * and HomeInfoVModel.getChannel is then called so that createObserver can refresh or prune it.
 * titleList, fragmentList and mSelectedChannels are parallel lists that every channel edit from
 * ChannelDialogFragment (move, add, remove) changes at the same index. After each edit both
 * adapters are notified and the selection is saved back as JSON.
 */
package cn.kf.newsclient.module.news.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.main.ViewPageAdapter
import cn.kf.newsclient.module.mine.activity.PersonCenterActivity
import cn.kf.newsclient.module.news.drag.ChannelDialogFragment
import cn.kf.newsclient.module.news.drag.OnChannelListener
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.module.video.fragment.VideoListFragment
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.indicator.ColorFlipPagerTitleView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.util.LogUtils

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Receives channel-edit callbacks from the dialog opened by ivHomeMenu because it is registered
 * there as the OnChannelListener.
 */
class NewsFragment : BaseVMFragment<HomeInfoVModel>(), OnChannelListener {
    /**
     * Tab titles, kept index-aligned with fragmentList and mSelectedChannels; the navigator reads
     * its count and texts from here.
     */
    private val titleList: ArrayList<String> = ArrayList()
    /**
     * One page fragment per selected channel, in tab order; it is handed to ViewPageAdapter
     * together with titleList.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList()

    /**
     * 已选择的频道
     */
    private val mSelectedChannels: ArrayList<ChannelBean> = ArrayList()

    /**
     * 全部频道
     */
    private var mAllChannels: ArrayList<ChannelBean> = ArrayList()

    /**
     * 典型的通用导航代码
     */
    private lateinit var commonNavigatorAdapter: CommonNavigator
    /**
     * Set only inside initViewpager, so the observer and the channel callbacks that notify it rely
     * on initViewpager having run first.
     */
    private lateinit var viewPageAdapter: ViewPageAdapter

    /**
     * 当前页
     */
    var currentPage = 1

    /**
     * Both branches call getChannel; a saved selection is only shown at once, before the network
     * result comes back.
     */
    override fun initView() {
        ImmersionBar.with(this)
                .statusBarView(requireView().findViewById<View>(R.id.statusBar))
                .statusBarDarkFont(true)
                .init()
        // SPUtils.selectChannels holds the JSON written by the save calls below, read back as a
        // list of ChannelBean; a null or empty result leaves mSelectedChannels empty.
        val saveSelectChannel = Gson().fromJson<MutableList<ChannelBean>>(SPUtils.selectChannels, object : TypeToken<List<ChannelBean>>(){}.type)
        if (!saveSelectChannel.isNullOrEmpty())
            mSelectedChannels.addAll(saveSelectChannel)
        // With an empty selection no pager is built here; the "recommend" branch of createObserver
        // builds it later.
        if (mSelectedChannels.isEmpty()){
            //加载全部栏目
            mViewModel.getChannel()
        }else{
            //加载本地栏目(记得网络同步)
            initViewpager(mSelectedChannels)
            //加载全部栏目
            mViewModel.getChannel()
        }
    }

    /**
     * Handles the channel result list, in which each element has a code ("catalog" or "recommend")
     * and a list of channels; elements are processed in the order received.
     */
    override fun createObserver() {
        //加载全部栏目接口结果通知
        mViewModel.mChannelsResult.observe(this, Observer  {
            // Only the success lambda does work; the failure lambda is empty, so a failed request
            // leaves any restored tabs as they are.
            onSResult(it, {
                val tempChannels: ArrayList<ChannelBean> = ArrayList()
                //更新全部栏目数据,并与用户选中栏目比较,移除接口中已不存在的栏目([首页|关注]无法从接口获取,不参与比较)
                it.forEach {
                    // The "catalog" element replaces mAllChannels and its saved copy, then
                    // reconciles the user's selection against it.
                    if (it.code == "catalog") {
                        tempChannels.addAll(it.list)
                        mAllChannels.clear()
                        mAllChannels.addAll(tempChannels)
                        // Stores the raw catalog list as JSON in SPUtils.allChannels.
                        SPUtils.allChannels = Gson().toJson(it.list)
                        //更新用户选中栏目数据(此时全部栏目已刷新)
                        if (mSelectedChannels.isNotEmpty()) {
                            // Set when at least one tab is removed, so the adapters are notified
                            // and the selection is saved only once, after the loop.
                            var isUpdate = false
                            var i = 0
                            // A while loop with manual indexing is used because entries are
                            // removed during the scan.
                            while (i < mSelectedChannels.size) {
                                // Entries named 首页 or 关注, or with ids LOCAL_00000 or LOCAL_00001,
                                // are local and not in the catalog, so they are only logged and
                                // never removed.
                                if (mSelectedChannels[i].catalogName == "首页" || mSelectedChannels[i].catalogName == "关注" ||
                                        mSelectedChannels[i].catalogId == "LOCAL_00001" || mSelectedChannels[i].catalogId == "LOCAL_00000") {
                                    LogUtils.e("" + mSelectedChannels[i].toString())
                                } else {
                                    // A match by catalogId also copies the catalog's current name
                                    // and jsonLink onto the selected entry; the tab text in
                                    // titleList is not updated.
                                    var isExist = false
                                    for (j in tempChannels) {
                                        if (mSelectedChannels[i].catalogId == j.catalogId) {
                                            isExist = true
                                            mSelectedChannels[i].catalogName = j.catalogName
                                            mSelectedChannels[i].jsonLink = j.jsonLink
                                            break
                                        }
                                    }
                                    // Removes the same index from all three parallel lists.
                                    // Example: with [关注, 首页, X, Y] and X missing, X is removed at
                                    // i = 2, and i-- followed by i++ leaves i at 2, so Y (now at
                                    // index 2) is checked next.
                                    if (!isExist) {
                                        mSelectedChannels.removeAt(i)
                                        titleList.removeAt(i)
                                        fragmentList.removeAt(i)
                                        i--
                                        isUpdate = true
                                    }
                                }
                                i++
                            }
                            // Persisting here means a channel dropped from the catalog stays
                            // dropped on the next launch.
                            if (isUpdate) {
                                SPUtils.selectChannels = Gson().toJson(mSelectedChannels)
                                viewPageAdapter.notifyDataSetChanged()
                                commonNavigatorAdapter.notifyDataSetChanged()
                                LogUtils.e("isUpdate===" + mSelectedChannels)
                            }
                        }
                    }
                    // The "recommend" element is used only for a first launch with no saved
                    // selection.
                    if (it.code == "recommend"){
                        if (mSelectedChannels.isEmpty()){
                            var channelList = it.list.toMutableList()
                            // Each insert goes to index 0, so 关注 ends up first and 首页 second. For
                            // recommended [A, B] the result is [关注, 首页, A, B], which puts 首页 at
                            // index 1, the page the pager opens on.
                            channelList.add(0,ChannelBean("首页", "LOCAL_00000"))
                            channelList.add(0,ChannelBean("关注", "LOCAL_00001"))
                            SPUtils.selectChannels = Gson().toJson(channelList)
                            // Reads the selection back from SPUtils, so mSelectedChannels holds
                            // the deserialized copies rather than the list built above.
                            val saveSelectChannel = Gson().fromJson<MutableList<ChannelBean>>(SPUtils.selectChannels, object : TypeToken<List<ChannelBean>>(){}.type)
                            saveSelectChannel?.apply {
                                if (isNotEmpty()) mSelectedChannels.addAll(this)
                            }
                            initViewpager(mSelectedChannels)

                        }
                    }

                }
            },{
            })
        })

    }


    /**
     * Appends to titleList and fragmentList rather than clearing them, then creates both adapters
     * and selects page 1.
     */
    private fun initViewpager(mList: ArrayList<ChannelBean>) {
        // Titles are filled first because the fragment loop below indexes titleList and mList with
        // the same i.
        for (i in 0 until mList.size) {
            titleList.add(mList[i].catalogName)
        }
        //加载所有栏目Fragment
        for (i in 0 until titleList.size) {
            // The fragment type is chosen by name first, then by catalogId for the local entries,
            // then by contentType and alias. For example, contentType "Video" with alias "dsp"
            // gives ShortCutFragment, and any other Video channel gives VideoListFragment.
            if (titleList[i] == "首页" || mList[i].catalogId == "LOCAL_00000") {
                fragmentList.add(RecommendFragment())
            } else if (titleList[i] == "数字报") {
                fragmentList.add(DigitalFragment())
            } else if (titleList[i] == "H5"){
                fragmentList.add(H5Fragment.newInstance(mList[i]))
            } else if (titleList[i] == "关注" || mList[i].catalogId == "LOCAL_00001") {
                fragmentList.add(AttentionFragment())
            } else{
                if (mList[i].contentType == "Video") {
                    if ("dsp" == mList[i].alias) fragmentList.add(ShortCutFragment.newInstance(mList[i])) else
                        fragmentList.add(VideoListFragment.newInstance(mList[i]))
                } else {
                    if (titleList[i] == "县区") {
                        fragmentList.add(LocalNewsFragment.newInstance(mList[i]))
                    } else {
                        fragmentList.add(NormalFragment.newInstance(mList[i]))
                    }
                }
            }
        }
        //Viewpager适配器
        viewPageAdapter = ViewPageAdapter(childFragmentManager, fragmentList, titleList)
        // The ViewPager is looked up again by id for each use instead of being kept in a field.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPageAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).pageChange {
            onPageSelected {
                // 页面切换时释放视频
                JzvdStd.releaseAllVideos()

                // currentPage mirrors the selected position; onHiddenChanged uses it to decide
                // whether to reapply grey mode.
                currentPage = it
                // graySwitch is called with false when leaving page 1 while grey mode is on, and
                // with the stored SPUtils.isGrey value when landing on page 1.
                if (1 != it) {
                    if (SPUtils.isGrey) {//当前页面不为首页,并且已开启灰色模式
                        graySwitch(false)
                    }
                } else {
                    graySwitch(SPUtils.isGrey)//当前页面为首页,灰色模式开关跟随用户设置
                }
            }
        }
        //导航栏
        val navigator = CommonNavigator(activity)
        // Sets the pivot used when the tab strip scrolls the selected tab into view (0.65 of its
        // width).
        navigator.scrollPivotX = 0.65f
        // Prevents a tab from being reselected when the strip is laid out again.
        navigator.isReselectWhenLayout = false
        navigator.adapter = object : CommonNavigatorAdapter() {
            // Reads titleList live, so the tab count follows the list after
            // commonNavigatorAdapter.notifyDataSetChanged.
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D7000F"))
                return indicator
            }

            // The index is captured when the title view is created, so after a channel is moved
            // the click handler still points to the position it was built with.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorFlipPagerTitleView(context)
                titleView.text = titleList[index]
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleView.normalColor = Color.parseColor("#666666")
                titleView.selectedColor = Color.parseColor("#D7000F")
                // Switches the pager directly and turns grey mode off when the target is not page
                // 1; the page listener above handles the return to page 1.
                titleView.setOnClickListener {
                    currentPage = index
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = index
                    if (1 != index && SPUtils.isGrey) {//当前页面不为首页,并且已开启灰色模式
                        graySwitch(false)
                    }
                }
                return titleView
            }
        }
        // Kept in a field so the observer and the channel callbacks can call notifyDataSetChanged
        // on it.
        commonNavigatorAdapter = navigator
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigatorAdapter
        // Links the indicator to the pager so that tabs and pages stay in step while swiping.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magicIndicator), requireView().findViewById<ViewPager>(R.id.viewPager))
        //首次加载定位至首页
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Set directly to match the selection, which is made right after the page listener is
        // attached.
        currentPage = 1
    }


    /**
     * onClick dispatches by view id across the search bar, the channel menu and the person-center
     * icon.
     */
    override fun addListener() {
        onClick(requireView().findViewById<LinearLayout>(R.id.llSearch), requireView().findViewById<ImageView>(R.id.ivHomeMenu),
                requireView().findViewById<ImageView>(R.id.ivPersonCenter)) {
            when (it) {
                R.id.llSearch ->
                    activity?.let { nonNullActivity ->
                        nonNullActivity.startActivity(Intent(nonNullActivity, SearchResultActivity::class.java))
                    }
                R.id.ivHomeMenu -> {
                    // The dialog receives the live mSelectedChannels list, and its edits come back
                    // through the three OnChannelListener methods below.
                    ChannelDialogFragment.newInstance(mSelectedChannels).apply {
                        setOnChannelListener(this@NewsFragment)
                        show(this@NewsFragment.childFragmentManager, "CHANNEL")
                        setOnDismissListener {

                        }
                    }
                }
                R.id.ivPersonCenter -> {//个人中心
                    activity?.let { nonNullActivity ->
                        nonNullActivity.startActivity(Intent(nonNullActivity, PersonCenterActivity::class.java))
                    }
                }
            }
        }

    }


    /**
     * Moves the channel, title and fragment together, so the pages keep their existing fragment
     * instances.
     */
    override fun onItemMove(starPos: Int, endPos: Int) {
        listMove(mSelectedChannels, starPos, endPos)
        viewPageAdapter.notifyDataSetChanged()
        commonNavigatorAdapter.notifyDataSetChanged()
        SPUtils.selectChannels = Gson().toJson(mSelectedChannels)
    }

    /**
     * The new channel is inserted at endPos in titleList and mSelectedChannels; its fragment is
     * chosen by the same rules as in initViewpager.
     */
    override fun onMoveToMyChannel(starPos: Int, endPos: Int, channel: ChannelBean) {
        titleList.add(endPos, channel.catalogName)
        mSelectedChannels.add(endPos, channel)
        if (channel.catalogName == "首页" || channel.catalogId == "LOCAL_00000") {
            fragmentList.add(RecommendFragment());
        } else if (channel.catalogName == "数字报") {
            fragmentList.add(DigitalFragment());
        } else if (channel.catalogName == "H5") {
            fragmentList.add(H5Fragment.newInstance(channel));
        } else if (channel.catalogName == "关注" || channel.catalogId == "LOCAL_00001") {
            fragmentList.add(AttentionFragment());
        }else{
            if (channel.contentType == "Video") {
                if ("dsp" == channel.alias) fragmentList.add(ShortCutFragment.newInstance(channel)) else
                    fragmentList.add(VideoListFragment.newInstance(channel))
            } else {
                if (channel.catalogName == "县区") {
                    fragmentList.add(LocalNewsFragment.newInstance(channel))
                } else {
                    fragmentList.add(NormalFragment.newInstance(channel))
                }
            }
        }
        // The new fragment was appended at the end, so it is moved to endPos. For example, with 5
        // pages and endPos 2, it is taken from index 5 and inserted at 2.
        fragmentList.add(endPos, fragmentList.removeAt(fragmentList.size - 1))
        viewPageAdapter.notifyDataSetChanged()
        commonNavigatorAdapter.notifyDataSetChanged()
        SPUtils.selectChannels = Gson().toJson(mSelectedChannels)
    }

    /**
     * Removes the channel at starPos from all three lists; the channel itself is not added to
     * mAllChannels here.
     */
    override fun onMoveToOtherChannel(starPos: Int, endPos: Int) {
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        mSelectedChannels.removeAt(starPos)
        viewPageAdapter.notifyDataSetChanged()
        commonNavigatorAdapter.notifyDataSetChanged()
        SPUtils.selectChannels = Gson().toJson(mSelectedChannels)
    }

    /**
     * Removes bean and fragment at starPos, then inserts both at endPos. endPos counts positions
     * after the removal, so moving 1 to 3 in [a, b, c, d] gives [a, c, d, b].
     */
    private fun listMove(datas: MutableList<ChannelBean>, starPos: Int, endPos: Int) {
        val bean = datas[starPos]
        val fragment = fragmentList[starPos]
        datas.removeAt(starPos)
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        datas.add(endPos, bean)
        titleList.add(endPos, bean.catalogName)
        fragmentList.add(endPos, fragment)
    }


    /**
     * Hands paused playback to Jzvd.goOnPlayOnPause when this fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Called when the fragment is shown or hidden; grey mode is reapplied only when it is shown
     * while page 1 is current.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {//首页被呼起,且当前为首页则刷新灰色模式
            if (1 == currentPage) {
                graySwitch(SPUtils.isGrey)
            }
        }
    }

    /**
     * Layout that must provide statusBar, viewPager, magicIndicator, llSearch, ivHomeMenu and
     * ivPersonCenter, all of which are looked up by id above.
     */
    override fun getLayoutId(): Int = R.layout.fragment_news

}

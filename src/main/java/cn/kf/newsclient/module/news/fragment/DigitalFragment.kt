/*
 * Shows a digital newspaper: first a list of folders, then, for the chosen paper, date and page, a
 * page image with tappable hot areas. Loading runs as a chain of view-model results: the paper
 * list picks the first paper and asks for its periods, the period list picks the first period and
 * asks for its articles, and the articles become HotArea pages, of which the first is drawn.
 * nowPaper, nowPeriod, mAreas and nowVersion are shared by these observers, the popup listeners
 * and the page-turn callbacks, so each step reads what the step before it set. Picking a folder
 * hides the folder list and shows the paper container, and setUserVisibleHint switches them back.
 */
package cn.kf.newsclient.module.news.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.DigitalAreaBean
import cn.kf.newsclient.entity.DigitalListBean
import cn.kf.newsclient.entity.PaperBean
import cn.kf.newsclient.entity.PeriodBean
import cn.kf.newsclient.module.news.activity.DigitalDetailActivity
import cn.kf.newsclient.module.news.adapter.DigitalListAdapter
import cn.kf.newsclient.module.news.vmodel.DigitalVModel
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.digitalpaper.HotArea
import cn.kf.newsclient.widget.digitalpaper.HotClickView
import cn.kf.newsclient.widget.pop.BottomMenuListPop
import cn.kf.newsclient.widget.pop.BottomPaperListPop
import cn.kf.newsclient.widget.pop.BottomPeriodListPop
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.downPic
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import kotlinx.android.synthetic.main.fragment_digital_newspaper.*

/**
 * @desc 数字报
 */
class DigitalFragment : BaseVMFragment<DigitalVModel>() {

    // Assigned in initRecycle, and only when digitalList is found; the folder-list observer fills
    // it.
    private lateinit var digitalAdapter: DigitalListAdapter

    // Wraps digitalList and is handed to parseState with each folder-list result.
    lateinit var loadService: LoadService<*>

    /**
     * 当前版面信息
     */
    private var nowPaper: PaperBean? = null

    // Period on screen; its id is sent with nowPaper's id to fetch articles, and it is replaced on
    // each period-list result or by the calendar popup.
    private var nowPeriod: PeriodBean? = null

    // One HotArea per article of the current period, in the order received, each holding child
    // areas for its hot spots; nowVersion indexes into it.
    private val mAreas = arrayListOf<HotArea>()

    // Papers from the last paper-list result; folder clicks match against it by name and the
    // source popup picks from it.
    private val mPaperList = mutableListOf<PaperBean>()

    // Periods of the current paper, offered by the calendar popup.
    private val mPeriodListBean = mutableListOf<PeriodBean>()

    private var mArticlesBean: MutableList<DigitalListBean> = mutableListOf()

    // Index into mAreas of the page on screen; -1 until an article list with at least one page has
    // been drawn.
    private var nowVersion = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_digital_newspaper
    }

    override fun initView() {
        initRecycle()
        // Registered before the requests below, whose answer may come before they return. A
        // reload only asks for the folder list again.
        loadService = LoadSir.getDefault().register(digitalList,  object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                mViewModel.getDays()
            }
        })
        // Two separate requests: the folder list fills the adapter, while the paper list starts
        // the paper, period and articles chain.
        mViewModel.getDays()
        mViewModel.getPaperList(0)
    }

    /**
     * 初始化日历RecycleView
     * */
    private fun initRecycle() {
        // The null-safe calls mean that no adapter is created if the view is missing.
        digitalList?.vertical()?.run {
            digitalAdapter =
                DigitalListAdapter().apply {
                    setOnItemClickListener { _, _, position ->
                        //隐藏列表文件夹数据，显示报纸内容数据
                        digitalList.gone()
                        digitalContainer.visible()
                        // Folders and papers are matched by name. Every paper with the clicked
                        // folder's name is loaded, so with duplicate names the last match ends as
                        // nowPaper; with no match the container is shown without a new load.
                        if (mPaperList.isNotEmpty()) {
                            for (bean in mPaperList) {
                                if (data[position].name == bean.name) {
                                    loadPaper(bean)
                                }
                            }
                        }
                    }
                }
            adapter = digitalAdapter
        }
    }

    // 加载该版面数据到数字报
    private fun handleArticles(articles: List<DigitalListBean>) {
        // Rebuilt for each article list, so pages of the previous period are dropped first.
        mAreas.clear()
        for (bean in articles) {
            // Each article becomes one page built from its id, catalog and image path.
            val area = HotArea(bean.id, bean.catalog, bean.imgSrc)
            for (i in bean.areaList.indices) {
                area.areas.add(
                    HotArea().apply {
                        // Child ids come from the article id combined with the area's index i.
                        areaId = bean.id + i
                        areaTitle = bean.areaList[i].title
                        desc = bean.areaList[i].html
                        author = bean.areaList[i].author
                        subTitle = bean.areaList[i].subtitle
                        otherTitle = bean.areaList[i].Introduction
                        shareLink = bean.areaList[i].shareLink
                        // The position lists are flattened into one comma-separated string and
                        // read back with the same separator.
                        setPts(exchangePsts(bean.areaList[i].position), ",")
                    }
                )
            }
            mAreas.add(area)
        }
        // Only a non-empty list draws anything; an empty one leaves the old page and nowVersion as
        // they were.
        if (mAreas.isNotEmpty()) {
            val area = mAreas[0]
            changeDigital(area)
            nowVersion = 0
        }
    }

    private fun getPeriodList(paperId: String) {
        mViewModel.getPeriodList(0, paperId)
    }

    private fun getArticles(paperId: String, periodId: String) {
        mViewModel.getPaperArticles(paperId, periodId)
    }

    override fun createObserver() {
        mViewModel.run {
            //获取文件夹列表
            mDaylysResult.observe(this@DigitalFragment) {
                // Only the folder-list result goes through parseState with loadService; the other
                // observers don't touch it.
                parseState(loadService,it)
                onResult(it, {
                    if (it.isNotEmpty()) {
                        // When the first folder's name equals a fixed title the list is kept as
                        // received; otherwise it is reversed, so [A, B, C] shows as C, B, A.
                        if (it[0].name == "开封日报") {
                            digitalAdapter.setList(it)
                        } else {
                            digitalAdapter.setList(it.reversed())
                        }
                    }
                }, {})
            }

            // 获取最新版面信息
            mPaperListResult.observe(this@DigitalFragment) {
                // An empty lambda is passed as the second handler, so no action follows a failed
                // paper request.
                onResult(it, {
                    mPaperList.clear()
                    mPaperList.addAll(it.data)
                    //默认加载第一个数字报
                    if (mPaperList.isNotEmpty()) {
                        nowPaper = mPaperList[0]
                        txtSource.text = mPaperList[0].name
                        getPeriodList(mPaperList[0].id.toString())
                    }
                }, {})
            }

            // 获取该版面报纸的日期列表
            mPeriodListResult.observe(this@DigitalFragment) {
                onResult(it, {
                    mPeriodListBean.clear()
                    mPeriodListBean.addAll(it.data)
                    //获取版面列表之后默认获取报纸日期的最新日期的文章
                    if (mPeriodListBean.isNotEmpty()) {
                        // The same date label is built in the calendar popup: a placeholder when
                        // publishDate is null or empty, otherwise the TimeUtils short form.
                        nowPeriod = mPeriodListBean[0]
                        txtCalendar.text =
                            if (nowPeriod?.publishDate.isNullOrEmpty()) "无时间" else TimeUtils.LongStrToShortStr(
                                nowPeriod?.publishDate
                            )
                        // nowPaper is set by the paper observer or loadPaper before any period
                        // request, so its id is normally present here.
                        getArticles(nowPaper?.id.toString(), nowPeriod?.id.toString())
                    }
                }, {})
            }

            // 获取数字报该版面该天数的文章
            mArticlesResult.observe(this@DigitalFragment) {
                onResult(it, {
                    mArticlesBean.clear()
                    // The field is replaced by a new list, so the clear above only empties the old
                    // one.
                    mArticlesBean = it.toMutableList()
                    //获取该版面该天数的文章之后处理为数字报内容加载
                    handleArticles(it)
                })
            }
        }
    }

    /**
     * 根据指定版面加载数字报
     */
    private fun changeDigital(dArea: HotArea) {
        // Without a context nothing is drawn. The image arrives asynchronously and the listener is
        // set in its callback, while the title at the end is set at once.
        context?.let {
            downPic(it, dArea.imagePath.toString()) { it ->
                //加载大图
                this@DigitalFragment.hotView.setImageBitmap(
                    dArea,
                    BitmapFactory.decodeFile(it.path),
                    3
                )
                //是否包含缩放
                this@DigitalFragment.hotView.canScale = false
                // Set again each time a page is drawn; it reads mAreas and nowVersion when tapped,
                // so it works on whatever list is current then.
                this@DigitalFragment.hotView.setOnClickListener(object : HotClickView.OnClickListener {
                    override fun OnClick(view: View?, hotArea: HotArea?) {
                        LogUtils.e(hotArea.toString())
                        hotArea?.run {
                            activity?.let { activity ->
                                activity.startActivity(Intent(activity, DigitalDetailActivity::class.java).apply {
                                    putExtras(
                                        arrayOf<Pair<String, Any?>>(
                                            "bean" to this@run
                                        ).toBundle()
                                    )
                                })
                            }
                        }
                    }

                    override fun nextPage(view: View?) {
                        if (mAreas.isNotEmpty()) {
                            if (mAreas.size == 1) {
                                toast("本期只有一个版面")
                                return
                            }
                            // With four pages, nowVersion 2 moves to 3, while at 3 the last-page
                            // toast is shown instead.
                            if (nowVersion < mAreas.size - 1) {
                                nowVersion++
                                changeDigital(mAreas[nowVersion])
                            } else {
                                if (-1 != nowVersion) {
                                    toast("当前已是最后一版")
                                }
                            }
                        }
                    }

                    override fun prePage(view: View?) {
                        if (mAreas.isNotEmpty()) {
                            if (mAreas.size == 1) {
                                toast("本期只有一个版面")
                                return
                            }
                            // With nowVersion 2 the previous page is 1; at 0 the first-page toast
                            // is shown.
                            if (nowVersion != 0) {
                                nowVersion -= 1
                                changeDigital(mAreas[nowVersion])
                            } else {
                                if (-1 != nowVersion) {
                                    toast("当前已是第一版")
                                }
                            }
                        }
                    }
                })
            }
        }
        //加载版面标题
        this@DigitalFragment.txtVersion.text = if (dArea.areaTitle.isEmpty()) "无标题" else dArea.areaTitle
    }

    // Setting the paper only asks for its periods; the period observer then loads the first
    // period's articles, so choosing a paper always lands on its newest listed date.
    private fun loadPaper(bean: PaperBean) {
        nowPaper = bean
        txtSource.text = bean.name
        this@DigitalFragment.getPeriodList(bean.id.toString())
    }

    // For [[10.7, 20.2], [30.9, 40.0]] each value is truncated to an Int, giving "10,20,30,40"
    // once the trailing comma is cut; an empty list gives "".
    private fun exchangePsts(pst: List<List<Double>>): String {
        var pText = ""
        for (po in pst) {
            for (d in po)
                pText += "${d.toInt()}" + ","
        }
        if (pText.endsWith(",")) pText = pText.substring(0..pText.length - 2)
        return pText
    }

    override fun addListener() {
        // 更改版面信息
        txtVersion.click {
            // Titles are built in mAreas order, so the popup position pos is also the mAreas
            // index.
            val nameList = arrayListOf<String>()
            for (i in mAreas.indices) {
                nameList.add(if (mAreas[i].areaTitle.isEmpty()) "无标题" else mAreas[i].areaTitle)
            }
            XPopup.Builder(activity).asCustom(
                BottomMenuListPop(requireActivity(), "", nameList).apply {
                    listener {
                        onChoose { pos, _ ->
                            nowVersion = pos
                            changeDigital(mAreas[pos])
                        }
                    }
                }
            ).show()
        }
        //更改报纸来源文件夹信息
        txtSource.click {
            // The popup is not opened before any paper has been loaded.
            if (mPaperList.isEmpty()) return@click
            XPopup.Builder(activity).asCustom(
                BottomPaperListPop(requireActivity(), "", mPaperList).apply {
                    listener {
                        onChoose { _, item ->
                            loadPaper(item)
                        }
                    }
                }
            ).show()
        }

        // 弹出时间选择列表
        txtCalendar.click {
            // A null or empty user token brings up the login prompt instead of the period list.
            val res = SPUtils.getUserToken()
            if (res.isNullOrEmpty()) {
                //弹出登录提醒弹窗
                XPopup.Builder(activity).asConfirm(
                    "提示", "登录后可查看往期报纸!",
                    "取消", "去登录", {
                        activity?.let { activity ->
                            activity.startActivity(
                                Intent(
                                    activity,
                                    LoginActivity::class.java
                                )
                            )
                        }
                    },null, false, R.layout.pop_normal_center_confirm).show()
            } else {
                // The popup gets the current paper id and the periods already loaded for it.
                XPopup.Builder(activity).asCustom(
                    BottomPeriodListPop(
                        nowPaper?.id.toString(),
                        requireActivity(),
                        "",
                        mPeriodListBean
                    ).apply {
                        listener {
                            onChoose { pos, item ->
                                nowPeriod = item
                                // The article request is sent before the date label is updated,
                                // and both use the chosen item.
                                getArticles(nowPaper?.id.toString(), nowPeriod?.id.toString())
                                txtCalendar.text =
                                    if (nowPeriod?.publishDate.isNullOrEmpty()) "无时间" else TimeUtils.LongStrToShortStr(
                                        nowPeriod?.publishDate
                                    )
                            }
                        }
                    }
                ).show()
            }
        }
    }

    // Every visibility change, whether to shown or to hidden, resets to the folder list; the
    // null-safe calls allow this before the view exists.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("_____________________$isVisibleToUser")
        digitalList?.visible()
        digitalContainer?.gone()
    }
}

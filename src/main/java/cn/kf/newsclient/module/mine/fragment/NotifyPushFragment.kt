/*
 * Shows the articles whose push IDs are stored through SPUtils, as a refreshable list. reload
 * joins the stored IDs into one comma-separated string and passes it to NotifyVModel.pushList. The
 * observer registered in createObserver puts the returned list into the adapter and ends the
 * refresh animation. reload runs when the view is set up, on pull-to-refresh, and whenever a
 * PUSH_NOTIFY event arrives on EventBus.
 */
package cn.kf.newsclient.module.mine.fragment

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.vmodel.NotifyVModel
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onListResponse
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.loading.EmptyCallback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息通知-文章推送
 */
class NotifyPushFragment : BaseLoadingVMFragment<NotifyVModel>() {

    private lateinit var rAdapter: NewsAdapter

    /**
     * Holds the joined ID string for the current request; reload clears it first so that repeated
     * reloads do not append to the old IDs.
     */
    private var pushIds = ""

    override fun addListener() {}

    override fun initView() {
        initRecycle()
        reload()
        registerEBus()
    }

    override fun reload() {
        pushIds = ""
        if (SPUtils.getPushList().isEmpty()) {
            loadService.showCallback(EmptyCallback::class.java)
            return
        }
        // For stored IDs [12, 7], this builds "12,7," and the next step trims it to "12,7".
        SPUtils.getPushList().forEach {
            pushIds += "$it,"
        }
        if (pushIds.endsWith(",")) {
            pushIds = pushIds.substring(0, pushIds.length - 1)
        }
        // Trimming the trailing comma can still leave nothing, so the empty state is shown rather
        // than requesting with no IDs.
        if (pushIds.isEmpty()) {
            loadService.showCallback(EmptyCallback::class.java)
            return
        }
        mViewModel.pushList(pushIds)
    }

    private fun initRecycle() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            // rAdapter is assigned only inside this lookup, and the observer in createObserver
            // calls setList on it.
            rAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    // position indexes the adapter's current data, and a null contributeUID is
                    // sent as "0".
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(
                            requireActivity(),
                            data[position].contentType.toString(),
                            data[position].jsonLink,
                            data[position].url,
                            data[position].contributeUID ?: "0",
                            data[position].title,
                            data[position].summary,
                            data[position].logoFile,
                            data[position].alias
                        )
                    }
                }
            }
            vertical().adapter = rAdapter
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            setOnRefreshListener { reload() }
        }
        // Load-more is off because pushList takes only IDs and no page arguments, so each request
        // returns the whole set.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_refresh_list
    }

    /**
     * Delivered on the main thread because reload may change the loading UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        if (EventCode.PUSH_NOTIFY == event.eventType) reload()
    }

    override fun createObserver() {
        mViewModel.mPushListResult.observe(this) {
            parseState(it)
            // On success the list replaces the adapter's previous contents instead of being
            // appended; on failure only a toast with the message is shown.
            onListResponse(
                it,
                {
                    rAdapter.setList(it)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                },
                { toast(it) })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEBus in initView so that a destroyed fragment no longer receives
        // PUSH_NOTIFY events.
        unRegisterEBus()
    }
}

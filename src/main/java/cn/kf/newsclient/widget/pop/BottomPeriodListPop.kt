/*
 * A bottom popup lists the periods of one paper under an optional title and loads further pages
 * when the user pulls up at the list's end. The list given to the constructor is appended to in
 * place by each page load, and the adapter is notified afterwards. pageIndex counts requested
 * pages and is rolled back when a load fails. Tapping a row closes the popup and passes the row to
 * the callback set through listener().
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.PeriodBean
import cn.kf.newsclient.entity.PeriodListBean
import cn.kf.newsclient.widget.pop.adapter.BottomPeriodAdapter

import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BottomPeriodListPop(var paperId: String, context: Context, private var title: String, datas: MutableList<PeriodBean>) :
    BottomPopupView(context) {
    private var mDatas: MutableList<PeriodBean>? = datas
    /**
     * Starts at 0 and is raised before each request, so the first load-more asks for page 1.
     */
    private var pageIndex = 0
    private val bottomAdapter: BottomPeriodAdapter
    private var mListener: ListenerBuilder? = null
    val uiScope = CoroutineScope(Dispatchers.Main)
    var currentCount = 0

    init {
        bottomAdapter = BottomPeriodAdapter(mDatas!!)
        // Dismisses first, then reports the position and the bean at that position of mDatas.
        bottomAdapter.setOnItemClickListener { _, _, position ->
            dismiss()
            mListener?.mOnChooseAction?.invoke(position, mDatas!![position])
        }
    }

    override fun onCreate() {
        super.onCreate()
        // An empty title hides both the title and its divider line.
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.txtTitle).gone()
            findViewById<View>(R.id.Line).gone()
        } else {
            findViewById<TextView>(R.id.txtTitle).visible()
            findViewById<View>(R.id.Line).visible()
            findViewById<TextView>(R.id.txtTitle).text = title
        }
        findViewById<RecyclerView>(R.id.recycle)?.vertical()?.adapter = bottomAdapter
        initRefresh()
    }

    private fun initRefresh() {
        // Pull-down refresh is off, so paging only moves forward through load-more.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageIndex += 1
            getList()
        }
    }

    private fun getList() {
        uiScope.launch {
            val responsBean = Dispatchers.IO.run {
                // Any exception from the request becomes null and is handled as a failed load
                // below.
                try {
                    NetClient.api.periodList(paperId, mapOf("pageIndex" to pageIndex.toString(), "pageSize" to "20", "orderby" to "desc"))
                } catch (e: Exception) {
                    null
                }
            }

            responsBean?.let {//请求结束方法
                if (null != responsBean.data && "1" == responsBean.status) {
                    mDatas?.addAll(responsBean.data?.data ?: ArrayList())
                    bottomAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    currentCount = mDatas?.size ?: 0
                    // With 20 items held and a total of 20, no more pages are offered; a missing
                    // total compares against 0 and also ends paging.
                    if (currentCount >= responsBean.data?.total ?: 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                } else {//数据请求失败，页码-1
                    // Undoing the increment makes the next load-more retry the same page.
                    pageIndex -= 1
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                }
                Unit
            } ?: run {//无数据，页码-1
                pageIndex -= 1
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
            }
        }
    }

    override fun getMaxHeight(): Int {
        // The popup is at most 65% of the window height.
        return (XPopupUtils.getWindowHeight(context) * .65f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_single_text_choose_refresh_list
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call builds a new builder, replacing any earlier callbacks.
        mListener = ListenerBuilder().apply { listenerBuilder.invoke(this) }
    }

    inner class ListenerBuilder() {
        internal var mOnChooseAction: ((position: Int, bean: PeriodBean) -> Unit)? = null
        fun onChoose(action: (position: Int, bean: PeriodBean) -> Unit) {
            mOnChooseAction = action
        }
    }
}

/*
 * A bottom sheet that lists PaperBean items in a paged list and reports the one the user taps. The
 * list passed in is the adapter's backing list, and each extra page is appended to it.
 * Pull-to-refresh is off, and load-more fetches the next page. On failure the page counter is
 * rolled back so the same page is requested again. Loading stops once the list size reaches the
 * total reported by the server.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.PaperBean
import cn.kf.newsclient.widget.pop.adapter.BottomPaperAdapter
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BottomPaperListPop(context: Context, private val title: String, private val mDatas: MutableList<PaperBean>) :
    BottomPopupView(context) {

    /**
     * Counts the whole list, including the items passed in, not just the fetched pages.
     */
    var currentCount = 0
    val uiScope = CoroutineScope(Dispatchers.Main)
    private val bottomAdapter = BottomPaperAdapter(mDatas)
    private var mListener: ListenerBuilder? = null

    init {
        bottomAdapter.setOnItemClickListener { _, _, position ->
            dismiss()
            // The position indexes mDatas directly, which works because the adapter shows that
            // same list.
            mListener?.mOnChooseAction?.invoke(position, mDatas[position])
        }
    }

    /**
     * Starts at 0 and is incremented before each fetch, so the first load-more requests page 1.
     */
    private var pageIndex = 0
    private var pageSize = 20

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

        findViewById<RecyclerView>(R.id.recycle)?.apply {
            vertical().adapter = bottomAdapter
        }

        initRefresh()
    }

    private fun initRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableRefresh(false)
            setOnLoadMoreListener {
                pageIndex++
                getList()
            }
        }
    }

    private fun getList() {
        uiScope.launch {
            val paperList = try {
                val params = mapOf("pageIndex" to pageIndex.toString(), "pageSize" to pageSize.toString())
                NetClient.api.paperList(params)
            } catch (e: Exception) {
                null
            }
            val result = paperList?.data
            // A page counts only if the call did not throw, a body exists and status is "1". A
            // missing inner list is treated as an empty page.
            if (result != null && paperList?.status == "1") {
                mDatas.addAll(result.data ?: ArrayList())
                bottomAdapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                currentCount = mDatas.size
                // For example, 20 initial items plus a page of 20 gives 40. With a total of 35,
                // further loading is disabled.
                if (currentCount >= result.total) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                }

            } else {
                // Undoes the earlier increment so the next load-more retries the same page.
                pageIndex--
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
        }
    }

    override fun getMaxHeight(): Int {
        // The sheet height is capped at 65% of the window, so a window height of 2000 gives 1300.
        return (XPopupUtils.getWindowHeight(context) * .65f).toInt()
    }

    inner class ListenerBuilder {
        internal var mOnChooseAction: ((Int, PaperBean) -> Unit)? = null

        /** 选中回调监听 */
        fun onChoose(action: (Int, PaperBean) -> Unit) {
            mOnChooseAction = action
        }
    }

    /** 设置默认回调 */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_single_text_choose_refresh_list
    }
}

/*
 * Searches studios by the typed keyword and shows the results as a paged list whose items can be
 * followed or unfollowed. A search starts from initView, from the keyboard's search action, from
 * pull-to-refresh or from the retry callback. Each of these goes through reload, which resets
 * pageIndex to 0 before requestSearch asks the view model for a page. The result observer uses
 * pageIndex to decide whether to replace or append items, so every request must set that field
 * first. A follow toggle records its row in nowPst, and the attention observer then flips that row
 * in place and posts an event; incoming count-update events trigger a fresh search.
 */
package cn.kf.newsclient.module.search.activity

import android.text.Selection
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.kfplus.adapter.LocalAttentionAdapter
import cn.kf.newsclient.module.search.vmodel.SearchVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_search_studio_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchStudioListActivity : BaseVMActivity<SearchVModel>() {
    lateinit var loadService: LoadService<*>
    lateinit var localAdapter: LocalAttentionAdapter
    /**
     * Zero-based page number: reload resets it, load-more increments it, and a failed load-more
     * steps it back.
     */
    var pageIndex = 0
    /**
     * Item count after each result, compared against the server total to stop load-more.
     */
    var currentCount = 0
    /*搜索框的文字*/
    var keyWord = ""
    private var historyList = mutableListOf<String>()
    /**
     * Both the text-change handlers truncate to this many characters, so keyWord and the field
     * never exceed it.
     */
    var LIMIT_SEARCH_NUMBER=15 //搜索长度限制
    //当前操作关注的条目位置
    var nowPst = -1

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        keyWord = intent.getStringExtra("keyWord")?:""
        etHotSearch.setText(keyWord)
        //历史搜索值
        historyList = SPUtils.getStudioHistoryList()
        initEdit()
        loadService=LoadSir.getDefault().register(refreshLayout) {
            //点击重试回调
            reload()
        }
        reload()
        initRecycle()
        registerEBus(this)
    }

    private fun initRecycle() {
        recycle?.apply {
            localAdapter = LocalAttentionAdapter().apply {
                addChildClickViewIds(R.id.txtAttention)
                setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.txtAttention) {
                        toNextPageNeedLogin {
                            nowPst = position
                            val studioBean = localAdapter.data[position]
                            // A null status counts as "N", so it sends "Y"; only an explicit "Y"
                            // sends "N".
                            mViewModel.studioAttention(studioBean.studioID,if ("Y" == (studioBean.attentionStatus?:"N")) "N" else "Y")
                        }
                    }
                }
            }
            vertical().adapter = localAdapter
        }
        refreshLayout?.setOnRefreshListener { reload() }
        refreshLayout?.setOnLoadMoreListener {
            // Incremented before the request; the failure branch decrements it so the same page is
            // requested on retry.
            pageIndex++
            requestSearch()
        }
    }

    private fun initEdit() {
        etHotSearch.apply {
            requestFocus()
            setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            setOnEditorActionListener { _, keyCode, event ->
                when (keyCode) {
                    EditorInfo.IME_ACTION_SEARCH->{//开始搜索
                        UIUtils.hideInput(window!!.decorView)
                        //点击搜索按钮之后进行搜索
                        if (keyWord.isNotEmpty()) {
                            var isHave = 0 //判断相同的标签不添加
                            if (historyList.size > 0) {
                                historyList.forEach {
                                    if (keyWord == it) {
                                        isHave++
                                    }
                                }
                            }
                            if (isHave == 0) {
                                // New keywords go to the front, e.g. history ["a","b"] plus "c"
                                // becomes ["c","a","b"], and the list is persisted at once.
                                historyList.add(0, keyWord)
                                SPUtils.setStudioHistoryList(historyList)
                            }
                            reload()
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return@setOnEditorActionListener false
            }
            /**
             * 搜索输入框
             */
            setOnXTextChangeListener {
                onAfter {
                    keyWord = it
                    if (it.length > LIMIT_SEARCH_NUMBER) {
                        // E.g. an 18-character entry keeps its first 15 characters as the search
                        // keyword.
                        keyWord = it.substring(0, LIMIT_SEARCH_NUMBER);
                    }
                }
                onChange { text, start, before, count ->
                    val editable = this@apply.text
                    val len = editable?.length ?: 0
                    if (len > LIMIT_SEARCH_NUMBER) {
                        toast(UIUtils.getString(R.string.notice_limit_search_max))
                        // The cursor end is captured before setText replaces the text and resets
                        // the selection.
                        val selEndIndex = Selection.getSelectionEnd(editable)
                        var str = editable.toString()
                        //截取前面LIMIT_SEARCH_NUMBER个字符
                        str = str.substring(0, LIMIT_SEARCH_NUMBER);
                        // setText fires the listeners again, but the new length equals the limit
                        // and is not greater, so this branch does not repeat.
                        this@apply.setText(str)
                        //新字符串
                        val newEditable = this@apply.text
                        val newLen = newEditable?.length ?: 0
                        //设置新光标所在的位置
                        Selection.setSelection(newEditable, if (selEndIndex > newLen) newLen else selEndIndex)
                    }
                }
            }
        }
    }

    private fun reload() {
        pageIndex = 0
        requestSearch()
    }

    private fun requestSearch() {
        // Requests pages of 20 items, filtered by the "all" type and the current keyword.
        mViewModel.studioList(pageIndex, 20, "all",keyWord)
    }

    /**
     * 观察者
     */
    override fun createObserver() {
        mViewModel.mStudioListResult.observe(this, Observer { state ->
            if (pageIndex == 0) {
                parseState(state, loadService)
            }
            onResult(state, {
                if (pageIndex == 0) {
                    if (it.data.isNullOrEmpty()) {
                        // The empty page is shown, but setList below still runs so old items are
                        // cleared.
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    localAdapter.setList(it.data)
                    refreshLayout?.finishRefresh()
                } else {
                    localAdapter.addData(it.data ?: arrayListOf())
                }
                currentCount = localAdapter.data.size
                // E.g. total 45: pages of 20, 20 and 5 give 45, and load-more is closed with no
                // more data.
                if (currentCount >= it.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }, {
                toast(it.message)
                if (pageIndex > 0) {
                    pageIndex--
                    refreshLayout?.finishLoadMore(false)
                }
                refreshLayout?.finishRefresh()
            })
        })
        mViewModel.mAttentionResult.observe(this, Observer { state ->
            onEmpty(state) {
                toast("操作成功!")
                // The row is flipped locally instead of refetched; nowPst comes from the last
                // follow tap.
                if (nowPst != -1) {
                    val studioBean = localAdapter.data[nowPst]
                    studioBean.attentionStatus = if("Y" == localAdapter.data[nowPst].attentionStatus) "N" else "Y"
                    localAdapter.notifyDataSetChanged()
                    // Notifies other subscribers that a follow status changed from this search
                    // screen.
                    EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_SEARCH_UPDATE))
                }
            }
        })
    }

    override fun addListener() {
        onClick(txtCancel) {
            when (it) {
                R.id.txtCancel -> {
                    finish()
                }
            }
        }
    }
    /**
     * Delivered on the main thread; a count update restarts the search from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when(event.eventType){
            EventCode.ATTENTION_STATUS_COUNT_UPDATE->{
                reload()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerEBus call in initView.
        unRegisterEBus(this)
    }

    override fun getLayoutId() = R.layout.activity_search_studio_list

}

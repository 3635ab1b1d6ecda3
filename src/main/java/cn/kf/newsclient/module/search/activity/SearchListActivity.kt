/*
 * Runs a keyword search screen that reads a starting keyword and a source tag from the intent,
 * loads the matching saved history list and fetches paged results through the view model. The
 * search key, pull-to-refresh, load-more and the retry callback all lead into reload or
 * requestSearch, which share pageIndex with the observer. The observer reads pageIndex to decide
 * whether a response replaces the list or is appended, and it steps the index back when a
 * load-more fails. Typed text is capped at LIMIT_SEARCH_NUMBER characters, both in keyWord and in
 * the visible field.
 */
package cn.kf.newsclient.module.search.activity

import android.text.Selection
import android.text.Spannable
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.search.vmodel.SearchVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_search_list.*

class SearchListActivity : BaseVMActivity<SearchVModel>() {

    // Sent with every request. The server's total, rather than this size, decides when paging
    // stops.
    private var pageSize: Int = 20
    lateinit var loadService: LoadService<*>
    // Zero-based page number. At 0 a response replaces the list and drives the load-state views;
    // above 0 the response is appended.
    private var pageIndex = 0
    private var currentCount = 0
    private var totalCount = 0
    private var keyWord = ""
    // Character cap for the search text, so an 18-character entry is kept as its first 15
    // characters.
    private var LIMIT_SEARCH_NUMBER = 15
    // Saved search terms with the newest first; which store it comes from depends on mFrom.
    private var historyList = mutableListOf<String>()
    private lateinit var mAdapter: NewsAdapter
    private var mFrom = ""
    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar)).statusBarDarkFont(true, 0.2f)
                .init()
        keyWord = intent.getStringExtra("keyWord") ?: ""
        mFrom = intent.getStringExtra(SearchResultActivity.FROM) ?: ""
        etHotSearch.setText(keyWord)
        // Only "policy" and "studio" pick their own history store; any other value, including an
        // empty one, uses the general search history.
        historyList = when (mFrom) {
            "policy" -> {
                SPUtils.getPolicyHistoryList()
            }
            "studio" -> {
                SPUtils.getStudioHistoryList()
            }
            else -> {
                SPUtils.getSearchHistoryList()
            }
        }
        initEdit()
        // The retry callback calls reload, so a retry starts again at page 0. The observer's
        // first-page handling uses loadService, so it is assigned before the first request is
        // sent.
        loadService = LoadSir.getDefault().register(refreshLayout) { reload() }
        reload()
        initRecycle()
    }

    private fun initRecycle() {
        recycle?.let {
            mAdapter = NewsAdapter().apply {
                // Items animate only the first time they are shown, not every time they are
                // rebound.
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    // The clicked item's fields are passed to NewsJumpUtil, and a null
                    // contributeUID is sent as "0".
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(
                            this@SearchListActivity,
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
            it.vertical().adapter = mAdapter
            val layoutManager = it.layoutManager
            // Shows the back-to-top button once the list is scrolled down, hides it again at the top
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // findFirstVisibleItemPosition exists only on LinearLayoutManager, so any
                    // other layout manager leaves the button unchanged.
                    if (null != layoutManager && layoutManager is LinearLayoutManager) {
                        val mFirstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                        // Scrolling up hides the button only when item 0 is visible. Scrolling
                        // down shows it once the first visible item is 2 or later. In other cases
                        // the button keeps its current state.
                        if (dy < 0) {
                            if (mFirstVisibleItem == 0) {
                                ivTop.gone()
                            }
                        } else {
                            if (mFirstVisibleItem > 1) {
                                ivTop.visible()
                            }
                        }
                    }
                }
            })
        }
        refreshLayout?.run {
            setOnRefreshListener {
                reload()
            }
            // The page is advanced before the request is sent. If the request fails, the observer
            // decrements pageIndex so the same page is requested again.
            setOnLoadMoreListener {
                pageIndex += 1
                requestSearch()
            }
        }
    }

    private fun initEdit() {
        etHotSearch.requestFocus()
        etHotSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
        etHotSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideInput(window.decorView)
                // An empty keyword does not start a search and is not saved.
                if (keyWord.length > 0) {
                    // flag counts how many saved terms match keyWord. Any match skips saving, so a
                    // term is stored only once, and a new term is inserted at index 0.
                    var flag = 0
                    if (!historyList.isNullOrEmpty()) {
                        historyList?.forEach {
                            if (keyWord == it) flag++
                        }
                    }
                    if (flag == 0) {
                        historyList.add(0, keyWord)
                        // Writes back to the same store that initView read from, chosen by the
                        // same mFrom values.
                        when (mFrom) {
                            "policy" -> {
                                SPUtils.setPolicyHistoryList(historyList)
                            }
                            "studio" -> {
                                SPUtils.setStudioHistoryList(historyList)
                            }
                            else -> {
                                SPUtils.setSearchHistoryList(historyList)
                            }
                        }
                    }
                    reload()
                }
            }
            // Returning false reports the action as not consumed.
            false
        }
        etHotSearch.setOnXTextChangeListener {
            // Keeps keyWord within the cap even before the field itself is trimmed.
            onAfter {
                keyWord = it
                if (it.length > LIMIT_SEARCH_NUMBER) {
                    keyWord = it.substring(0, LIMIT_SEARCH_NUMBER)
                }
            }
            onChange { _, start, before, count ->
                if ((etHotSearch.text?.length ?: 0) > LIMIT_SEARCH_NUMBER) {
                    toast(UIUtils.getString(R.string.notice_limit_search_max))
                    var selEndIndex = Selection.getSelectionEnd(etHotSearch.text)
                    val str = etHotSearch.text.toString()
                    val newStr = str.substring(0, LIMIT_SEARCH_NUMBER)
                    etHotSearch.setText(newStr)
                    var editable = etHotSearch.text
                    val newLen = editable?.length ?: 0
                    if (selEndIndex > newLen) {
                        selEndIndex = editable?.length ?: 0
                    }
                    Selection.setSelection(editable as Spannable?, selEndIndex)
                }
            }
        }
    }

    // Resetting to page 0 makes the observer treat the next response as a fresh list.
    private fun reload() {
        pageIndex = 0
        requestSearch()
    }

    private fun requestSearch() {
        // Only mFrom "sartcle" uses studioArtcles; every other value goes to wordSearch with the
        // same keyword and paging.
        if ("sartcle" == mFrom) {
            mViewModel.studioArtcles(keyWord, pageIndex, pageSize)
        } else {
            mViewModel.wordSearch(keyWord, pageIndex, pageSize)
        }
    }


    override fun createObserver() {
        mViewModel.mWordListResult.observe(this, Observer {
            // Only first-page responses are passed to parseState with loadService, so load-more
            // results do not swap in the load-state views.
            if (pageIndex == 0) {
                parseState(it, loadService)
            }
            onResult(this, it,
                {
                    if (it.data.isNotEmpty()) {
                        totalCount = it.total
                        if (pageIndex == 0) {
                            // Both branches mark Interview items with isHomeInterview and set
                            // isListVideo to false for Video and VideoGroup items before the
                            // adapter receives them.
                            it.data.forEach { item ->
                                if (item.contentType == "Interview") {
                                    item.isHomeInterview = true
                                }
                                if (item.contentType == "Video" || item.contentType == "VideoGroup") {
                                    item.isListVideo = false
                                }
                            }
                            refreshLayout?.finishRefresh()
                            mAdapter.setList(it.data)
                        } else {
                            it.data.forEach { item ->
                                if (item.contentType == "Interview") {
                                    item.isHomeInterview = true
                                }
                                if (item.contentType == "Video" || item.contentType == "VideoGroup") {
                                    item.isListVideo = false
                                }
                            }
                            mAdapter.addData(it.data)
                            mAdapter.notifyDataSetChanged()
                        }

                        // The adapter's size is compared with the server total. For example, with
                        // a total of 45 and a page size of 20, two pages give 40, so load-more
                        // stays on. The third page adds 5, which reaches 45 and ends paging.
                        currentCount = mAdapter.data.size
                        if (currentCount >= totalCount) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                    } else {
                        // For an empty result, only the first page switches to the empty view; an
                        // empty later page leaves the current list as it is.
                        refreshLayout?.finishRefresh()
                        if (pageIndex == 0)
                            loadService.showCallback(EmptyCallback::class.java)
                    }
                }, {
                    // On failure the message is shown as a toast. The empty view appears only on
                    // the first page and only when the returned body's list is null or empty.
                    refreshLayout?.finishRefresh()
                    toast(it.message)
                    it.data?.let { bean ->
                        if (bean.data.isNullOrEmpty() && pageIndex == 0)
                            loadService.showCallback(EmptyCallback::class.java)
                    }
                    // A failed load-more rolls pageIndex back and reports the failure with
                    // finishLoadMore(false).
                    if (pageIndex > 0) {
                        pageIndex -= 1
                        refreshLayout?.finishLoadMore(false)
                    }
                }
            )
        })
    }

    override fun addListener() {
        ivTop.click {
            // Scrolling back to item 0 lets the scroll listener hide ivTop again.
            recycle?.smoothScrollToPosition(0)
        }
        onClick(txtCancel) {
            // The click helper passes the view id, and only txtCancel closes the screen.
            if (it == R.id.txtCancel) {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int =
            R.layout.activity_search_list
}

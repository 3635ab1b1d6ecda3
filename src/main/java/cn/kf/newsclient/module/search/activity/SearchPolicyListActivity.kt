/*
 * Shows a paged list of policy Q&A entries that match a search keyword, and opens a detail screen
 * when an entry is tapped. The keyword comes from the launching intent and can then be edited in a
 * search field limited to 15 characters. Submitting through the keyboard's search action saves a
 * new keyword at the front of a stored history list. reload resets to page 0 and asks the view
 * model for 20 items, while load-more first increments the page. The observer replaces or appends
 * adapter data by page and ends the refresh or load-more state.
 */
package cn.kf.newsclient.module.search.activity

import android.content.Intent
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.policy.activity.QaDetailActivity
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.search.vmodel.SearchVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.XEditText
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.UIUtils

class SearchPolicyListActivity : BaseVMActivity<SearchVModel>() {
    /**
     * Set to the adapter's item count after each successful result and compared with pageTotal to
     * decide whether more pages remain.
     */
    var currentCount: Int = 0
    lateinit var loadService: LoadService<*>

    /**
     * Zero-based page; at 0 a result replaces the list and drives loadService, any higher value
     * appends.
     */
    var pageIndex: Int = 0
    lateinit var qaAdapter: PolicyQaAdapter

    var keyWord: String = ""

    /** Maximum length of the search keyword */
    private val LIMIT_SEARCH_NUMBER = 15

    /**
     * Read from SPUtils in initView; newer keywords are inserted at index 0.
     */
    private var historyList: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_policy_list
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f).init()
        // The text-change listener is installed later in initEdit, so keyWord is assigned directly
        // here rather than through setText.
        keyWord = intent.getStringExtra("keyWord").orEmpty()
        findViewById<XEditText>(R.id.etHotSearch).setText(keyWord)
        historyList = SPUtils.getPolicyHistoryList()
        initEdit()
        // Registered before the first reload because the observer passes loadService to parseState
        // for page 0; its retry callback restarts from page 0.
        loadService = LoadSir.getDefault()
            .register(
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ) { reload() }
        reload()
        initRecycle()
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycle)?.apply {
            qaAdapter = PolicyQaAdapter().apply {
                setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
                    val intent = Intent(this@SearchPolicyListActivity, QaDetailActivity::class.java)
                    // The tapped item's ID is passed under the key "id".
                    intent.putExtras(arrayOf<Pair<String, Any?>>("id" to qaAdapter.data[i].ID).toBundle())
                    this@SearchPolicyListActivity.startActivity(intent)
                }
            }
            vertical().adapter = qaAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            reload()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnLoadMoreListener {
                // Incremented before the request; the error branch of the observer steps it back
                // so the same page is requested again next time.
                pageIndex++
                requestSearch()
            }
    }

    private fun initEdit() {
        findViewById<XEditText>(R.id.etHotSearch).apply {
            requestFocus()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Returns false for every action, so default editor handling still runs after a
            // search.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtils.hideInput(window!!.decorView)
                    // An empty keyword neither touches the history nor reloads.
                    if (keyWord.isNotEmpty()) {
                        // Any match skips insertion, so a keyword is stored once: history
                        // ["a","b"] with keyword "b" stays unchanged, keyword "c" gives
                        // ["c","a","b"], which is saved.
                        var count = 0
                        if (historyList.isNotEmpty()) {
                            for (n in historyList.indices) {
                                if (keyWord == historyList[n]) {
                                    count++
                                }
                            }
                        }
                        if (count == 0) {
                            historyList.add(0, keyWord)
                            SPUtils.setPolicyHistoryList(historyList)
                        }
                        reload()
                    }
                }
                false
            }
            setOnXTextChangeListener {
                onAfter {
                    keyWord = it
                    // keyWord is capped independently of the field, so 17 typed characters still
                    // yield only the first 15.
                    if (keyWord.length > LIMIT_SEARCH_NUMBER) {
                        keyWord = keyWord.substring(0, LIMIT_SEARCH_NUMBER)
                    }
                }
                onChange { _, _, _, _ ->
                    val editable = this@apply.text
                    val tmp = editable.toString()
                    // Over the limit, the text is truncated and the cursor restored, clamped to
                    // the new length: a cursor at 17 in 17 characters ends at 15, a cursor at 3
                    // stays at 3.
                    if ((editable?.length ?: 0) > LIMIT_SEARCH_NUMBER) {
                        toast(UIUtils.getString(R.string.notice_limit_search_max))
                        val selEndIndex = Selection.getSelectionEnd(editable)
                        val str = tmp.substring(0, LIMIT_SEARCH_NUMBER)
                        // Replacing the text moves the cursor, which is why the old selection end
                        // is captured first and reapplied.
                        setText(str)
                        val newEditable = this@apply.text
                        val newLen = if (selEndIndex > (newEditable?.length ?: 0)) {
                            newEditable?.length ?: 0
                        } else {
                            selEndIndex
                        }
                        Selection.setSelection(newEditable as Spannable, newLen)
                    }
                }
            }
        }
    }

    /** 重新加载   */
    private fun reload() {
        pageIndex = 0
        requestSearch()
    }


    private fun requestSearch() {
        // Requests 20 items per page with the keyword passed as title and an empty third argument.
        mViewModel.getWordList(pageIndex, 20, "", title = keyWord)
    }

    override fun createObserver() {
        mViewModel.mWordsResult.observe(this) { state ->
            if (pageIndex == 0) {
                parseState(state, loadService)
            }
            onResult(state, {
                val data = it.data
                if (pageIndex == 0) {
                    // An empty first page shows the empty view; setList still runs and clears old
                    // results.
                    if (data.isNullOrEmpty()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    qaAdapter.setList(it.data)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    qaAdapter.addData(data ?: mutableListOf())
                }
                currentCount = qaAdapter.data.size
                // With 40 items loaded and pageTotal 40, the footer switches to no-more-data.
                if (currentCount >= it.pageTotal) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            },
                {
                    toast(it.message)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // Undoes the increment from load-more; page 0 is never decremented.
                    if (pageIndex > 0) pageIndex--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                })
        }
    }


    override fun addListener() {
        // The cancel text closes this screen.
        onClick(findViewById<TextView>(R.id.txtCancel)) {
            when (it) {
                R.id.txtCancel -> {
                    finish()
                }
            }
        }

    }
}

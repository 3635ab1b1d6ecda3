/*
 * Shows a paged list of entries of type "Conflict", fetched through PolicyVModel, with
 * pull-to-refresh and load-more. Each gesture sets pageIndex and calls reload, which requests 20
 * rows. The mWordsResult observer then replaces the list on page 0 or appends to it otherwise, and
 * tells the refresh layout whether more rows remain. Tapping a row opens QaDetailConflictActivity
 * with that row's ID.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

class PolicyConflictListActivity : BaseVMActivity<PolicyVModel>() {
    lateinit var qaAdapterNew :PolicyQaAdapter
    /**
     * This is the zero-based page that reload requests. The observer reads it to choose between
     * replacing and appending, so it must be set before reload is called.
     */
    var pageIndex = 0
    var currentCount = 0
    private var typeFlag = "Conflict"

    override fun createObserver() {
        mViewModel.mWordsResult.observe(this, Observer {
            onResult(it, {
                // Page 0 replaces the list and later pages append to it, so after pages 0, 1 and 2
                // the adapter holds up to 60 rows.
                if (pageIndex == 0) {
                    if (it.data.isNullOrEmpty()) {
                        dismissLoading()
                    }
                    qaAdapterNew.setList(it.data)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    qaAdapterNew.addData(it.data ?: ArrayList())
                }
                currentCount = qaAdapterNew.data.size
                // pageTotal is compared with the row count. With 60 rows loaded and a pageTotal of
                // 55, loading stops; with 40 of 55, it stays enabled.
                if (currentCount >= it.pageTotal) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }, {
                toast(it.message)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                // A failed load-more steps the index back, so the next attempt asks for the same
                // page again. A failed refresh stays at page 0.
                if (pageIndex > 0) {
                    pageIndex--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                }
            })
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_policy_conflict_list
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(findViewById<View>(R.id.statusBar)).init()
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            qaAdapterNew = PolicyQaAdapter().apply {
                setOnItemClickListener { adapter, view, position ->
                    val intent = Intent(this@PolicyConflictListActivity, QaDetailConflictActivity::class.java)
                    intent.putExtras(arrayOf<Pair<String, Any?>>("id" to qaAdapterNew.data[position].ID).toBundle())
                    startActivity(intent)
                }
            }
            vertical().adapter = qaAdapterNew
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            pageIndex = 0
            reload()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            pageIndex++
            reload()
        }

        // This first fetch of page 0 runs only after the adapter exists, because the observer uses
        // qaAdapterNew as soon as a result arrives.
        reload()

    }

    fun reload() {
        mViewModel.getWordList(pageIndex, 20, typeFlag, "", SPUtils.userId)
    }

    override fun addListener() {
    }
}

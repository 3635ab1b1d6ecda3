/*
 * Shows a ranked list of branches fetched through PolicyVModel.branchRank and opens a detail
 * screen when a row is tapped. initView builds the list and sends the first request, then
 * registers loadService around the list with a retry callback. createObserver passes each
 * mRankResult state first to parseState with that loadService and then, on success, replaces the
 * adapter's rows. Because the observer reads loadService, it must be assigned before the first
 * result is delivered.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.kfplus.adapter.ReplyListAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.vertical

class ReplyRankActivity : BaseVMActivity<PolicyVModel>() {

    private lateinit var rankAdapter: ReplyListAdapter
    lateinit var loadService: LoadService<*>

    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()
        findViewById<TextView>(R.id.tvTitle).text = "单位回复率排名"
        initRecycle()
        requestList()
        // LoadSir calls this block on reload, which sends the same request again and refills the
        // list through the same observer.
        loadService = LoadSir.getDefault().register(findViewById<RecyclerView>(R.id.recycle)) {
            requestList()
        }
    }

    private fun requestList() {
        mViewModel.branchRank()
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycle)?.run {
            rankAdapter = ReplyListAdapter().apply {
                setOnItemClickListener { _, _, position ->
                    val intent = Intent(this@ReplyRankActivity, PolicyDetailActivity::class.java)
                    // The tapped row's branchInnerCode is passed to PolicyDetailActivity under the
                    // "id" key.
                    intent.putExtras(arrayOf("id" to rankAdapter.data[position].branchInnerCode).toBundle())
                    startActivity(intent)
                }
            }
            vertical().adapter = rankAdapter
        }
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
    }

    override fun createObserver() {
        mViewModel.run {
            mRankResult.observe(this@ReplyRankActivity) { resultState ->
                parseState(resultState, loadService)
                onResult(resultState) {
                    rankAdapter.setList(it)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_reply_rank
}

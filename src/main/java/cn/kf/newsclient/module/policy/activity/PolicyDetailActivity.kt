/*
 * Shows a policy branch's detail: it reads an id extra, asks PolicyVModel for the branch detail
 * and a paged word list, and renders them in a header and a paged list. Results come back through
 * createObserver, where pageIndex decides between replacing and appending list data and whether
 * load-more is finished. A scroll listener fades the top bar from transparent to opaque white as
 * the header scrolls away. A pre-draw listener and a click toggle decide whether the description
 * shows its expand control and how many lines it shows.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.ViewTreeObserver

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import cn.kf.newsclient.R
import cn.kf.newsclient.module.policy.adapter.PolicyQaSimpleAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.activity_policy_detail.*

class PolicyDetailActivity : BaseVMActivity<PolicyVModel>() {
    // Stays empty when the intent has no "id" extra, and then no requests are sent.
    private var contentId: String = ""
    // Zero-based page number; 0 means the result replaces the list, and a failed later page steps
    // it back.
    var pageIndex = 0
    lateinit var mAdapter: PolicyQaSimpleAdapter
    // Item count after each page, compared with the server total.
    var currentCount = 0

    // Scroll distance over which the bar fades, measured once after the first layout.
    private var topHeight = 0
    var isExpand = false

    override fun getLayoutId(): Int {
        return R.layout.activity_policy_detail
    }

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true, 0.2f)
                .init()
        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))
        handleScroll()
        initRecycle()
        contentId = intent.getStringExtra("id") ?: ""
        if (contentId.isNotEmpty()) {
            mViewModel.branchDetail(contentId)
            reload()
        }

        // Runs before every draw, so the expand control follows the current line count; returning
        // true lets the draw go ahead.
        txtDes.viewTreeObserver.addOnPreDrawListener {
            //获取textview的行数
            val lineCount: Int = txtDes.lineCount
            if (lineCount>= 3) {
                txtExpand.visible()
            } else {
                txtExpand.gone()
            }
            return@addOnPreDrawListener true
        }
    }

    private fun reload() {
        // Requests pages of 20 items.
        mViewModel.branchWordList(contentId, pageIndex, 20)
    }

    private fun handleScroll() {
        val vto = rlTop.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener keeps topHeight from being measured on every later layout.
                rlTop.viewTreeObserver.removeOnGlobalLayoutListener(this);
                topHeight = Math.abs(rlTop.height - resources.getDimension(R.dimen.margin_bar).toInt() - resources.getDimension(R.dimen.dp_48).toInt() - resources.getDimension(R.dimen.dp_20).toInt())
                netScrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY <= 0) {
                        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))
                        llBar.setBackgroundColor(Color.argb(0, 255, 255, 255))
                        lTitle.invisible()
                    } else if (scrollY in 1..topHeight) {
                        // For example, scrollY 75 with topHeight 150 gives scale 0.5 and alpha
                        // 127. If topHeight is 0, the range 1..0 is empty, so this division is
                        // never reached.
                        val scale: Float = scrollY.toFloat() / topHeight
                        val alpha = (255 * scale).toInt()
                        llBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                        lTitle.invisible()
                    } else {
                        // Past the header the bar is fully opaque and the back icon goes back to
                        // its untinted image.
                        llBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
                        ivBack.setImageResource(R.mipmap.ico_back)
                        lTitle.visible()
                    }
                })
            }
        })
    }

    private fun initRecycle() {
        recycle?.let {
            mAdapter = PolicyQaSimpleAdapter()
            mAdapter.setOnItemClickListener { adapter, view, position ->
                val intent = Intent(this, QaDetailActivity::class.java)
                // Passes the tapped item's ID as the "id" extra of the detail screen.
                intent.putExtras(arrayOf("id" to mAdapter.data[position].ID).toBundle())
                startActivity(intent)
            }
            it.vertical().adapter = mAdapter
            val mEmptyView =
                layoutInflater.inflate(R.layout.pager_no_content, recycle, false)
            // Tapping the empty view starts again from the first page.
            mEmptyView.click {
                pageIndex = 0
                reload()
            }
            mAdapter.setEmptyView(mEmptyView)
        }
        // Pull-to-refresh is off, so new data comes only from load-more.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setOnLoadMoreListener {
            pageIndex++
            reload()
        }
    }

    override fun createObserver() {
        mViewModel.apply {
            mBranchDetailResult.observe(this@PolicyDetailActivity, Observer {
                onResult(it) {
                    txtTitle.text = it.name
                    txtName.text = it.name
                    txtDes.text = it.Introduce ?: ""
                }
            })
            mBranchWordsResult.observe(this@PolicyDetailActivity, {
                this@PolicyDetailActivity.onResult(it, {
                    var lastData = false
                    // The first page replaces the list, and later pages append to it.
                    if (pageIndex == 0) {
                        mAdapter.setList(it.data)
                        refreshLayout?.finishRefresh()
                    } else {
                        mAdapter.addData(it.data ?: ArrayList())
                    }
                    currentCount = mAdapter.data.size
                    // For example, with total 45 and pages of 20, the third page brings the count
                    // to 45 and stops load-more.
                    if (currentCount >= it.total) {
                        lastData = true
                    }
                    if (lastData) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }, {
                    toast(it.message)
                    refreshLayout?.finishRefresh()
                    // Stepping the index back makes the next load-more request the same page
                    // again.
                    if (pageIndex > 0) {
                        pageIndex--
                        refreshLayout?.finishLoadMore(false)
                    }
                })
            })
        }
    }

    override fun addListener() {
        ivBack.click { finish() }
        txtExpand.click {
            // isExpand true means three lines ending in an ellipsis, and false means unlimited
            // lines; each click switches to the other state and its label.
            if (isExpand) {
                isExpand = false
                txtDes.ellipsize = null
                txtDes.maxLines = Integer.MAX_VALUE
                txtExpand.text="收起"
            } else {
                isExpand = true
                txtDes.ellipsize = TextUtils.TruncateAt.END//省略号
                txtDes.maxLines = 3
                txtExpand.text="展开"
            }
        }
    }
}

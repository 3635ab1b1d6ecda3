/*
 * Feedback screen. It loads a set of articles from the feedback URL. Entries coded "list" fill the
 * Q&A list, and entries coded "catalog" supply the feedback categories. The user picks a category
 * from a bottom popup, writes the content and submits it through the view model's pushExposure. A
 * success result closes the screen. The category list and the chosen id are shared between the
 * articles observer and the click handlers, so a submission needs catalog data to have arrived and
 * a category to have been picked.
 */
package cn.kf.newsclient.module.mine.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.mine.adapter.FeedQAAdapter
import cn.kf.newsclient.module.mine.vmodel.ExposureVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.XEditText
import cn.kf.newsclient.widget.pop.BottomMenuListPop

import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

/**@Describe 帮助反馈
 **/
class FeedBackActivity : BaseVMActivity<ExposureVModel>() {
    lateinit var qAdapter: FeedQAAdapter
    /**
     * Its positions match the popup rows built in addListener, so a chosen row index maps straight
     * back to its category.
     */
    private var typeList = arrayListOf<NewsBean>()
    /**
     * Empty means no category is chosen yet, and the submit handler refuses to send while it stays
     * empty.
     */
    private var nowTypeId = ""
    lateinit var loadService: LoadService<*>

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar)).init()
        findViewById<LinearLayout>(R.id.rlRightSearch).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvTitle).text = "帮助反馈"
        findViewById<ImageView>(R.id.ivRightSearch).gone()
        initRecycle()
        // The first request starts here, and the LoadSir retry callback registered next sends the
        // same request again.
        mViewModel.getArticles(SPUtils.feedbackUrl)
        loadService = LoadSir.getDefault().register(findViewById<LinearLayout>(R.id.lContent)
        ) { mViewModel.getArticles(SPUtils.feedbackUrl) }

    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycleQa)?.apply {
            qAdapter = FeedQAAdapter()
            vertical().adapter = qAdapter
        }
    }

    override fun createObserver() {
        mViewModel.mPushExposureResult.observe(this) {
            // The loading dialog is dismissed for any result, but the toast and finish run only
            // inside the onEmpty block.
            dismissLoading()
            onEmpty(it) {
                toast("反馈成功!")
                finish()
            }
        }
        mViewModel.mArticlesResult.observe(this) {
            parseState(it, loadService)
            onSResult(it) {list->
                list.forEach {bean->
                    if ("list"==bean.code){
                        // An empty "list" entry hides the Q&A list, and setList still runs with
                        // the empty data.
                        if (bean.data.size==0){
                            findViewById<RecyclerView>(R.id.recycleQa).gone()
                        }
                        qAdapter.setList(bean.data)
                    }
                    if ("catalog" == bean.code) {
                        // Categories are appended, never replaced, each time a "catalog" entry
                        // arrives.
                        typeList.addAll(bean.data)
                    }
                }

            }
        }
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click { finish() }
        findViewById<LinearLayout>(R.id.lType).click {
            // Without loaded categories no popup is shown, since there would be no rows to pick.
            if (typeList.isEmpty()) {
                toast("获取反馈类型失败")
                return@click
            }
                val array = arrayListOf<String>()
                for (i in typeList.indices) {
                    array.add(typeList[i].title)
                }
                XPopup.Builder(this)
                    .asCustom(
                        BottomMenuListPop(this, "", array)
                            .also { it.listener {
                                // The position indexes typeList, so picking the second row stores
                                // the second category's id, and the row text is shown in etTitle.
                                onChoose { position, item ->
                                    nowTypeId = typeList[position].id.toString()
                                    findViewById<TextView>(R.id.etTitle).text = item
                                }
                            } }
                    ).show()


        }
        findViewById<Button>(R.id.btnEnter).click {
            if (nowTypeId.isEmpty()) {
                toast("请选择反馈类型！")
                return@click
            }
            if (findViewById<XEditText>(R.id.etContent).content().isEmpty()) {
                toast("内容不能为空!")
                return@click
            }
            showLoading()
            // Title is sent empty, and the same typed content fills both summary and bodyText.
            mViewModel.pushExposure(
                mapOf(
                    "siteID" to SPUtils.siteId,
                    "catalogID" to nowTypeId,
                    "title" to "",
                    "summary" to findViewById<XEditText>(R.id.etContent).content(),
                    "bodyText" to findViewById<XEditText>(R.id.etContent).content()
                )
            )

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_help_feedback
    }
}

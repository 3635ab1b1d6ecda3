/*
 * Shows one submitted letter together with its official reply, and lets the letter's author rate a
 * finished reply or reopen a returned one for editing. initView takes the letter id from the
 * intent and asks PolicyVModel for the detail. The observer in createObserver stores the bean in
 * detail and passes it to load, which fills every view and decides which optional blocks to show.
 * A rating change submits wordRating; on success the detail is fetched again, and on failure the
 * cached detail is redrawn. Non-image reply attachments are downloaded with FileDownloader and
 * then handed to the system share chooser.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.module.mine.adapter.QAImageAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.AttachDownloadUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.FullyGridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.willy.ratingbar.ScaleRatingBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadCenterCropWithHolder
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sufficientlysecure.htmltextview.HtmlFormatter
import org.sufficientlysecure.htmltextview.HtmlFormatterBuilder
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

/**反映详情
 * */
class QaDetailActivity : BaseVMActivity<PolicyVModel>() {
    /**
     * Wraps the scroll view so parseState can switch it between loading, error and content states;
     * its reload listener asks for the same letter again.
     */
    lateinit var loadService: LoadService<*>
    /**
     * Stays empty when the intent carries no "id", and every request path (initial, reload, after
     * rating) checks it so nothing is requested in that case.
     */
    var letterId = ""
    /**
     * The last successfully loaded bean; it is redrawn after a failed rating and passed to the
     * edit screen by the txtRight click.
     */
    private var detail: ReplyDetailBean? = null


    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()
        findViewById<TextView>(R.id.tvTitle).text = "反映详情"
        // A missing extra becomes "" rather than null, so the isNotEmpty checks below simply skip
        // the request.
        letterId = intent.getStringExtra("id") ?: ""
        if (letterId.isNotEmpty()) {
            mViewModel.wordDetail(letterId)
        }
        loadService = LoadSir.getDefault()
            .register(findViewById<NestedScrollView>(R.id.netScrollview), object : Callback.OnReloadListener {
                override fun onReload(v: View?) {
                    if (letterId.isNotEmpty()) {
                        mViewModel.wordDetail(letterId)
                    }
                }
            })
        // Subscribes onMessageEvent to the default bus; onDestroy removes the subscription.
        registerEBus()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {

        when (event.eventType) {
            EventCode.POLICY_SUBMIT_UPDATE_SUCCESS -> {
                // Re-posts the success under a second code as a sticky event, so a screen that
                // registers later still receives it, then closes this screen.
                EventBus.getDefault().postSticky(BaseEvent(EventCode.POLICY_SUBMIT_UPDATE_SUCCESS2))
                finish()
            }
        }

    }

    override fun onDestroy() {
        // Unsubscribes before the base teardown so no event reaches an activity that is being
        // destroyed.
        unRegisterEBus()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qa_detail
    }

    override fun createObserver() {
        with(mViewModel) {

            mReplyDetailResult.observe(this@QaDetailActivity) {
                // parseState drives the load state from the result, while onResult runs its block
                // only for a successful result with data.
                parseState(it, loadService)
                onResult(it) { data ->
                    setDetail(data)
                    load(data)
                }

            }
            mRatingResult.observe(this@QaDetailActivity) {
                // The first block handles a successful rating and the second receives the failure.
                this@QaDetailActivity.onEmpty(it, {
                    //评分成功后重新查询详情
                    if (letterId.isNotEmpty()) {
                        mViewModel.wordDetail(letterId)
                    }
                }, { error ->
                    toast(error.message)
                    // Redraws from the cached bean instead of fetching again; nothing happens if
                    // no detail has loaded yet.
                    detail?.let { it1 -> load(it1) }
                })
            }
        }

    }

    fun getDetail(): ReplyDetailBean? {
        return detail
    }

    fun setDetail(detail: ReplyDetailBean?) {
        this.detail = detail
    }

    /**
     * Rebuilds the whole screen from one bean. It runs after every successful fetch and after a
     * failed rating, so each optional block is both shown and hidden explicitly.
     */
    fun load(it: ReplyDetailBean) {

        val formattedHtml =
            HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(it.replyContent ?: "无").setImageGetter(HtmlHttpImageGetter(findViewById(R.id.txtBContent), "", true)))
        findViewById<TextView>(R.id.txtBContent).text = formattedHtml

        // Prefers branchName, then replyBranchName, else an empty name before the reply label.
        findViewById<TextView>(R.id.txtBranchName).text = (it.branchName ?: it.replyBranchName ?: "") + "  回复:"
        findViewById<TextView>(R.id.txtReplySource).text = "来源: " + (it.sourceName ?: "一中心四平台")
        findViewById<TextView>(R.id.txtBReplyTime).text = it.replyTime ?: "无"
        findViewById<TextView>(R.id.txtQContent).text = it.content
        findViewById<TextView>(R.id.txtQTitle).text = it.title
        findViewById<TextView>(R.id.txtQID).text = "ID: " + it.ID
        findViewById<TextView>(R.id.txtQTime).text = it.addTime ?: "无"
        findViewById<TextView>(R.id.txtQName).text = "来信人: " + (it.userName ?: it.userNickName)


        // Hidden first, so the edit link only reappears for a returned or invalid letter below.
        findViewById<TextView>(R.id.txtRight).gone()
        // A replyFlag of "Y" marks the letter as concluded: the reply block and blue badge are
        // shown; anything else gets the yellow badge.
        if (it.replyFlag == "Y") {
            //已办结
            findViewById<LinearLayout>(R.id.lReply).visible()
            findViewById<TextView>(R.id.txtQState).text = "已办结"
            findViewById<TextView>(R.id.txtQState).setBackgroundResource(R.drawable.corner_blue_bg)

        } else {
            findViewById<LinearLayout>(R.id.lReply).gone()
            findViewById<TextView>(R.id.txtQState).setBackgroundResource(R.drawable.corner_yellow_bg)
            //退回 sendBack,letterStatus 20
            if (it.status == "sendBack" || it.letterStatus == "20") {
                findViewById<TextView>(R.id.txtQState).text = "事件被退回"
                findViewById<TextView>(R.id.txtRight).visible()
                findViewById<TextView>(R.id.txtRight).size(R.dimen.txt_12)
                findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
                findViewById<TextView>(R.id.txtRight).text = "修改"
            } else if (it.status == "invalid") {
                findViewById<TextView>(R.id.txtQState).text = "事件无效"
                //可以修改
                findViewById<TextView>(R.id.txtRight).visible()
                findViewById<TextView>(R.id.txtRight).size(R.dimen.txt_12)
                findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
                findViewById<TextView>(R.id.txtRight).text = "修改"
            } else {
                findViewById<TextView>(R.id.txtQState).text = "处理中"
            }
        }
        val attachment = it.attachment
        // Applicant attachments go into a three-column grid with 8dp spacing; when the list is
        // null or empty the grid's visibility is left as the layout sets it.
        if (!attachment.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recyclePic)?.visible()
            findViewById<RecyclerView>(R.id.recyclePic)?.run {
                layoutManager = FullyGridLayoutManager(this@QaDetailActivity, 3, GridLayoutManager.VERTICAL, false)
                val itemDecoration = GridSpacingItemDecoration(3, ScreenUtils.dip2px(this@QaDetailActivity, 8f), false)
                addItemDecoration(itemDecoration)
                adapter = QAImageAdapter(it.attachment)
            }
        }

        val replyAttachment = it.replyAttachment
        if (!replyAttachment.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.lReplyAttachs).visible()
            // Clears rows from an earlier load so repeated calls do not duplicate attachments.
            findViewById<LinearLayout>(R.id.lReplyAttachs).removeAllViews()
            replyAttachment.forEach { bean ->
                val attachView = View.inflate(this@QaDetailActivity, R.layout.item_qa_attach, null)
                // Files whose names end in an image extension show a thumbnail that opens a
                // one-image preview; all others show their name and download on click.
                if (!bean.fileName.isNullOrEmpty() && isImage(bean.fileName)) {
                    //显示图片
                    attachView.findViewById<View>(R.id.txtAttachName).gone()
                    attachView.findViewById<View>(R.id.ivAttach).visible()
                    attachView.findViewById<ImageView>(R.id.ivAttach).loadCenterCropWithHolder(bean.pulishPath,R.drawable.ico_rect_pic_placeholder)
                    attachView.findViewById<View>(R.id.ivAttach).click {
                        NewsJumpUtil.toImagePreview(
                            this@QaDetailActivity,
                            bean.pulishPath,
                            arrayListOf(bean.pulishPath)
                        )
                    }
                } else {
                    //显示附件名称
                    val attachText = attachView.findViewById<TextView>(R.id.txtAttachName)
                    attachText.visible()
                    attachView.findViewById<View>(R.id.ivAttach).gone()
                    attachText.text = bean.fileName
                    attachText.click {
                        // The download starts only inside the checkPermission callback; the
                        // loading dialog opened here is closed by the listener's completed or
                        // error.
                        checkPermission {
                            showLoading()
                            // The attachment directory is set up before the target path is built
                            // from the file name.
                            AttachDownloadUtil.initDir()
                            addAttachDownload(bean.pulishPath, AttachDownloadUtil.getAttachPath(bean.fileName))
                        }
                    }
                }
                findViewById<LinearLayout>(R.id.lReplyAttachs).addView(attachView)
            }

        } else {
            findViewById<LinearLayout>(R.id.lReplyAttachs).gone()
        }

        // The return reason is shown only for a returned letter, only to a logged-in user whose id
        // matches the letter's userID, and only when prop4 has text.
        if (it.status == "sendBack" || it.letterStatus == "20") {
            //退回
            if (!SPUtils.userInfo.isNullOrEmpty() && SPUtils.userId == it.userID && !it.prop4.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.lBack).visible()
                findViewById<TextView>(R.id.txtBackReason).text = it.prop4 ?: ""
            } else {
                findViewById<LinearLayout>(R.id.lBack).gone()
            }
        } else {
            findViewById<LinearLayout>(R.id.lBack).gone()
        }

        //已办结且未评分时由来信人评分
        if (it.replyFlag != "Y") {
            findViewById<LinearLayout>(R.id.lRating).gone()
        } else {
            if (it.status.isNullOrEmpty() || it.status == "finish") {
                if (it.score.isNullOrEmpty()) {
                    if (!SPUtils.userInfo.isNullOrEmpty() && SPUtils.userId == it.userID) {
                        findViewById<LinearLayout>(R.id.lRating).visible()
                        // Every change submits at once with the rating truncated to an integer.
                        // For example, 3.5 sends "3", but because it matches none of the
                        // whole-number cases the label falls to the else text.
                        findViewById<ScaleRatingBar>(R.id.simpleRatingBar).setOnRatingChangeListener { ratingBar, rating, fromUser ->
                            LogUtils.e(rating.toString())
                            //提交评分
                            mViewModel.wordRating(letterId, "${rating.toInt()}")
                            //1-5
                            when (rating) {
                                2.0f -> {
                                    findViewById<TextView>(R.id.txtCountDes).text = "不满意"
                                }
                                3.0f -> {
                                    findViewById<TextView>(R.id.txtCountDes).text = "基本满意"
                                }
                                4.0f -> {
                                    findViewById<TextView>(R.id.txtCountDes).text = "满意"
                                }
                                5.0f -> {
                                    findViewById<TextView>(R.id.txtCountDes).text = "非常满意"
                                }
                                else -> {
                                    findViewById<TextView>(R.id.txtCountDes).text = "非常不满意"
                                }
                            }
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.lRating).gone()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.lRating).gone()
                }
            } else {
                findViewById<LinearLayout>(R.id.lRating).gone()
            }
        }

    }

    //下载附件
    fun addAttachDownload(url: String, downloadPath: String) {
        LogUtils.e(url)
        // Initialises the downloader with this context before each task is created.
        FileDownloader.setup(this)
        FileDownloader.getImpl().create(url)
            .setPath(downloadPath)
            .setForceReDownload(true)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
                {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
                {
                    LogUtils.e(soFarBytes.toString() + "  +++ " + totalBytes)
                }

                // Closes the dialog, then offers the file for sharing only if it actually exists
                // on disk.
                override fun completed(task: BaseDownloadTask?) {
                    dismissLoading()
                    toast("下载完成！")
                    LogUtils.e("文件地址" + downloadPath)
                    val file = File(downloadPath)
                    if (file.exists()) {
                        shareToThirdPlatform(file)
                    }
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
                {
                }

                // Also closes the dialog, so a failed download does not leave the spinner showing.
                override fun error(task: BaseDownloadTask?, e: Throwable) {
                    dismissLoading()
                    toast(e.message)
                }

                override fun warn(task: BaseDownloadTask?) {
                }
            }).start()
    }

    private fun shareToThirdPlatform(slimFile: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // 授予目录临时共享权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, Constant.FILEPROVIDER, slimFile))
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(slimFile))
        }
        intent.type = "*/*"
        val intent1 = Intent.createChooser(intent, "分享到")
        startActivity(intent1)
    }


    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
        // Opens ReplyOnlineInfoActivity with the loaded bean under "detailBean"; the click does
        // nothing until a detail has loaded.
        findViewById<TextView>(R.id.txtRight).click {
            detail?.let { it1 ->
                val intent = Intent(this, ReplyOnlineInfoActivity::class.java)
                intent.putExtras(arrayOf<Pair<String, Any?>>("detailBean" to it1).toBundle())
                startActivity(intent)
            }
        }
    }


    /**
     * The suffix check is case-sensitive and does not look for a dot. For example, "scan.JPG"
     * returns false and is listed as a named attachment, while "scan.jpg" returns true.
     */
    private fun isImage(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        return (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("gif") || path.endsWith("jpeg") || path.endsWith("webp"))
    }


}

/*
 * Shows one submitted letter and its reply, keyed by the "id" string extra, and lets the letter's
 * author rate it, edit it when it is returned or invalid, and open its attachments. initView
 * starts two view-model loads. The observers in createObserver keep the detail in the detail field
 * and bind it through load, while the path result fills the trail list, the QR code and the serial
 * number. A rating sent from load makes the rating observer either reload both results or rebind
 * the cached detail. Non-image reply attachments are downloaded with FileDownloader and then
 * offered to a share chooser, and a PolicySubmitSuccessEvent on the event bus closes the screen.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.entity.Trail
import cn.kf.newsclient.module.mine.adapter.QAImageAdapter
import cn.kf.newsclient.module.mine.adapter.QAImageAdapter2
import cn.kf.newsclient.module.policy.adapter.TimeAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.AttachDownloadUtil
import cn.kf.newsclient.util.ClipboardUtils
import cn.kf.newsclient.util.ImageUtils
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.load
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.util.ext.toJson

import com.ralnenor.lib_base.ext.getDp
import com.ralnenor.lib_base.view.SpacesItemDecoration
import com.ralnenor.module_main.event.PolicySubmitSuccessEvent
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.luck.picture.lib.tools.ScreenUtils
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadCenterCropWithHolder
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_qa_detail_conflict.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sufficientlysecure.htmltextview.HtmlFormatter
import org.sufficientlysecure.htmltextview.HtmlFormatterBuilder
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

/**
 * Views are read through the synthetic properties of the layout returned by getLayoutId, and
 * mViewModel comes from the base class typed with PolicyVModel.
 */
class QaDetailConflictActivity : BaseVMActivity<PolicyVModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_qa_detail_conflict
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        tvTitle.text = "反映详情"
        // A missing extra becomes an empty id, and then no load starts and the screen stays
        // unfilled.
        letterId = intent.getStringExtra("id") ?: ""

        llLeftBack.click {
            finish()
        }

        initRecycler()
        // This registration is undone in onDestroy, and it lets onMessageEvent close the screen.
        registerEBus()

        // Both loads use the same id. The detail observer binds the letter and reply, and the path
        // observer binds the trail, QR code and serial number.
        if(letterId.isNotEmpty()){
            mViewModel.wordDetail(letterId)
            mViewModel.wordDetailPath(letterId)
        }
    }


    /**
     * Adapter for the trail list, created empty here and filled by showList.
     */
    var adapter: TimeAdapter? = null
    private fun initRecycler() {
        adapter = TimeAdapter(mutableListOf())
        rv.adapter = adapter
        rv.layoutManager = WrapContentLinearLayoutManager(this)
    }

    /**
     * Last detail the detail observer received, kept so the rating observer can rebind it without
     * a new request.
     */
    var detail: ReplyDetailBean? = null

    override fun createObserver() {
        mViewModel.mReplyDetailResult.observe(this, Observer { resultState->
            mViewModel.onResult(resultState){
                detail = it
                // Binding is wrapped so an exception from an unexpected field is printed instead
                // of ending the activity.
                try {
                    load(it)
                } catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })

        mViewModel.mRatingResult.observe(this, Observer { resultState->
            onEmpty(resultState,{
                if(letterId.isNotEmpty()){
                    mViewModel.wordDetail(letterId)
                    mViewModel.wordDetailPath(letterId)
                }
            },{
                toast(it.message)
                detail?.apply {
                    load(this)
                }
            })
        })

        mViewModel.mReplyPathResult.observe(this, Observer { resultState->
            mViewModel.onResult(resultState){
                LogUtils.e(it.toJson())

                // Only an author flag of "1" keeps the screen open. For any other value finish()
                // is called, but the rest of this block still runs before the activity goes.
                if (it.isAuthor != "1") {
                    toast("非本人不能操作")
                    finish()
                }
                // Each nested part may be null, and then the trail list keeps the rows it already
                // had.
                it.trailList?.let {data->
                    data.data?.apply {
                        showList(this)
                    }
                }

                it.qrCode?.apply {
                    showQrCode(this)
                }

                it.serialNumber?.apply {
                    showSerializedText(this)
                }
            }
        })


    }

    private fun showSerializedText(text: String) {
        // An empty serial leaves the text and the long-press handler as they were.
        if (!TextUtils.isEmpty(text)){
            showNumber.text = text

            // Returning true consumes the long press, so no click fires after it.
            showNumber.setOnLongClickListener {
                ClipboardUtils.copyText(text)
                toast("复制成功")
                true
            }

        }
    }

    private fun showQrCode(qr: String) {
        if (!TextUtils.isEmpty(qr)){
            qrCode.load(qr)

            // The preview gets a one-item list holding only the QR image.
            qrCode.click {
                val imgList = ArrayList<String>()
                imgList.add(qr)
                NewsJumpUtil.toImagePreview(this, qr, imgList)
            }
        }
    }

    private fun showList(data: List<Trail>) {
        adapter?.apply {
            // The adapter gets its own mutable copy of the result's list, which replaces all
            // earlier rows.
            setNewInstance(data.toMutableList())
        }
    }

    override fun addListener() {
    }

    /**
     * Id of the shown letter, read in initView and reused for every reload and for the rating
     * request.
     */
    var letterId = ""
    private fun load(detail: ReplyDetailBean) {
        // A null reply body is shown as a placeholder. Images inside the HTML are fetched into
        // txtBContent by HtmlHttpImageGetter.
        txtBContent.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(detail.replyContent?:"无").setImageGetter(
                HtmlHttpImageGetter(txtBContent, "", true)
            )
        )

        // The branch name falls back to the reply branch name and then to an empty string.
        txtBranchName.text = detail.branchName ?: detail.replyBranchName ?: ""
        txtReplySource.text = "来源: ${detail.sourceName ?: "一中心四平台"}"
        txtBReplyTime.text = detail.replyTime?:""

        txtQContent.text = detail.content

        val contentString = "建议" + detail.title
        val spannableString = SpannableString(contentString)
        spannableString.setSpan(ForegroundColorSpan(getColor(R.color.color_2b73ff)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(BackgroundColorSpan(getColor(R.color.color_dfeaff)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Masks the sender. A one-letter userName gets "***" after it, and any other keeps only
        // its first character, so "Wang" shows "W***". A null userName falls back to userNickName.
        txtQUserName.text = if (detail.userName?.length == 1) {
            "${detail.userName}***"
        } else {
            val userNickName = detail.userName ?: detail.userNickName
            userNickName.take(1) + "***"
        }

        txtQTitle.text = detail.title
        tv_ask_part.text = detail.branchName
        txtQID.text = "ID: ${detail.ID}"
        txtQTime.text = detail.addTime?:"无"
        txtQName.text = "来信人: ${detail.userName?:detail.userNickName}"

        val type = detail.type
        // showQType sets the icon, colour and default label from the type, and a non-empty prop1
        // then replaces only the label text.
        showQType(type,ivQType,llQType,tvQType)

        if (!TextUtils.isEmpty(detail.prop1)) {
            tvQType.text = detail.prop1
        }
        // A replyFlag of "Y" counts as finished and shows the reply block. Any other value hides
        // it and picks one of three states.
        if (detail.replyFlag == "Y") {
            llReply.visible()
            txtQState.text = "已办结"
            txtQState.setBackgroundResource(R.drawable.corner_blue_bg)
        } else {
            llReply.gone()
            txtQState.setBackgroundResource(R.drawable.corner_yellow_bg)
            // Null status and letterStatus are compared as empty strings, so they fall to the
            // in-progress case. The same returned test is repeated below for the back reason.
            if ((detail.status ?: "") == "sendBack" || (detail.letterStatus ?: "") == "20") {
                txtQState.text = "事件被退回"
                txtRight.visible()
                txtRight.setTextColor(resources.getColor(R.color.color_5171ac))
                txtRight.text = "修改"
            } else if ((detail.status ?: "") == "invalid") {
                txtQState.text = "事件无效"
                txtRight.visible()
                txtRight.setTextColor(resources.getColor(R.color.color_5171ac))
                txtRight.text = "修改"
            }else {
                // In the in-progress case the edit label only gets its colour, and its visibility
                // is whatever the layout or an earlier bind left.
                txtRight.setTextColor(resources.getColor(R.color.color_5171ac))
                txtQState.text = "处理中"

            }
        }
        // This listener is set again on every bind, so the newest detail is the one passed under
        // the "detailBean" key to the edit screen.
        txtRight.click {
            detail?.apply {
                val intent = Intent(this@QaDetailConflictActivity, ReplyOnlineInfoConflictActivity::class.java)
                intent.putExtras(arrayOf("detailBean" to this).toBundle())
                startActivity(intent)
            }
        }

        // When there are no letter attachments, the list is left as it was rather than hidden.
        if (detail.attachment != null && detail.attachment.isNotEmpty()) {
            recyclePic?.visible()
            recyclePic?.apply {
                layoutManager = WrapContentLinearLayoutManager(this@QaDetailConflictActivity)
                addItemDecoration(
                    SpacesItemDecoration(
                        12.getDp
                    )
                )
                adapter = QAImageAdapter2(detail.attachment)
            }
        }

        if (detail.replyAttachment != null && detail.replyAttachment.isNotEmpty()) {
            rv_reply_attach?.apply {
                // Reply attachments go into a three-column grid with 4 dp gaps through
                // QAImageAdapter.
                layoutManager = GridLayoutManager(this@QaDetailConflictActivity,3)
                adapter = QAImageAdapter(detail.replyAttachment)

                addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this@QaDetailConflictActivity, 4f),false))

            }
            ll_attach.visible()
            // The detail is bound again after a rating, so the rows of the last bind go first.
            lReplyAttachs.removeAllViews()

            detail.replyAttachment.forEach { item ->
                val attach = View.inflate(this, R.layout.item_qa_attach, null)
                // Attachments whose file name looks like an image are shown as a thumbnail that
                // opens the preview. All others show their name, and tapping the name downloads
                // and then shares the file. Only the rows of other files are added, as the grid
                // above already shows every image.
                if (!item.fileName.isNullOrEmpty() && ImageUtils.isImage(item.fileName)) {
                    attach.findViewById<View>(R.id.txtAttachName).gone()
                    attach.findViewById<ImageView>(R.id.ivAttach).apply {
                        visible()
                        loadCenterCropWithHolder(
                            item.pulishPath,
                            R.drawable.picture_image_placeholder
                        )
                        click {
                            NewsJumpUtil.toImagePreview(this@QaDetailConflictActivity,item.pulishPath,
                                arrayListOf(item.pulishPath)
                            )
                        }
                    }
                } else {
                    attach.findViewById<TextView>(R.id.txtAttachName).apply {
                        visible()
                        attach.findViewById<ImageView>(R.id.ivAttach).gone()
                        text = item.fileName
                        click {
                            // The download starts only through checkPermission. The loading shown
                            // here is dismissed in completed or error.
                            checkPermission {
                                showLoading()
                                // initDir is called before getAttachPath builds the target path
                                // from the attachment's file name.
                                AttachDownloadUtil.initDir()
                                addAttachDownload(
                                    item.pulishPath,
                                    AttachDownloadUtil.getAttachPath(item.fileName)
                                )
                            }

                        }
                    }
                    lReplyAttachs.addView(attach)
                }
            }
        } else {
            ll_attach.gone()
        }
        // The back reason needs a returned letter, saved user info and a non-empty prop4. Only
        // then is it shown and the reply block hidden, which overrides the choice made above.
        if ((detail.status ?: "") == "sendBack" || (detail.letterStatus ?: "") == "20") {
            if(SPUtils.getUserInfo().isNullOrEmpty().not()){
                if(detail.prop4.isNullOrEmpty().not()){
                    llBack.visible()
                    llReply.gone()
                    txtBackReason.text = detail.prop4 ?: ""
                }else{
                    llBack.gone()
                }
            }else{
                llBack.gone()
            }
        } else {
            llBack.gone()
        }

        // Rating is offered only for a replied letter whose status is empty or "finish" and that
        // has no score yet. It is also offered only to the signed-in user whose id equals
        // detail.userID.
        if ("Y" == (detail.replyFlag?:"") && (detail.status.isNullOrEmpty() || "finish" == detail.status) && detail.score.isNullOrEmpty()) {
            if(SPUtils.getUserInfo().isNullOrEmpty().not() && SPUtils.getUserId() == detail.userID){
                lRating.visible()
                // Each change sends a request, and the value is cut to an integer, so 3.5 is sent
                // as "3". Exact values 2 to 5 get their own label, while 1, 0 and half steps such
                // as 2.5 fall to the else label.
                simpleRatingBar.setOnRatingChangeListener { ratingBar, rating, fromUser ->
                    LogUtils.e(rating.toString())
                    mViewModel.wordRating(letterId,rating.toInt().toString())
                    when (rating) {
                        2.0f -> {
                            txtCountDes.text = "不满意"

                        }
                        3.0f -> {
                            txtCountDes.text = "基本满意"
                        }
                        4.0f -> {
                            txtCountDes.text = "满意"
                        }
                        5.0f -> {
                            txtCountDes.text = "非常满意"
                        }
                        else -> {
                            txtCountDes.text = "非常不满意"
                        }
                    }
                }
            }else{
                lRating.gone()
            }
        }else{
            lRating.gone()
        }
    }


    private fun addAttachDownload(url: String?, downloadPath: String?) {
        LogUtils.e(url)
        // setup is called on every download, before getImpl.
        FileDownloader.setup(this)
        FileDownloader.getImpl().create(url)
            .setPath(downloadPath)
            .setForceReDownload(true)
            .setListener(object : FileDownloadListener() {
                override fun warn(task: BaseDownloadTask?) {

                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.e("$soFarBytes  +++ $totalBytes")
                }

                override fun blockComplete(task: BaseDownloadTask?) {
                }

                override fun completed(task: BaseDownloadTask?) {
                    dismissLoading()
                    toast("下载完成！")
                    LogUtils.e("文件地址${downloadPath}")
                    val slimFile = File(downloadPath)
                    // Sharing happens only if the file is present at downloadPath after
                    // completion.
                    if (slimFile.exists()) {
                        shareToThirdPlatform(slimFile)
                    }
                }


                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                // Error and completed both dismiss the loading shown before the download, and the
                // error message goes to a toast.
                override fun error(task: BaseDownloadTask?, e: Throwable) {
                    dismissLoading()
                    toast(e.message)
                }


            }).start()

    }

    private fun shareToThirdPlatform(slimFile: File) {

        //分享文件
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // From API 23 the file goes out as a FileProvider content URI under the
        // Constant.FILEPROVIDER authority, with a read grant. Older versions send a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            share.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    this@QaDetailConflictActivity,
                    Constant.FILEPROVIDER,
                    slimFile
                )
            )

        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(slimFile))
        }
        // A wildcard type lets any receiving app offer itself in the chooser.
        share.type = "*/*"
        val share2 = Intent.createChooser(share, "分享到")
        startActivity(share2)

    }

    /**
     * Unknown type strings, including an empty one, get the suggestion style. The Conflict branch
     * sets its background on the label, not on ll, so ll keeps its earlier background.
     */
    fun showQType(type: String,iv:ImageView,ll:LinearLayout,tv:TextView) {
        when (type) {
            "Complaint" -> {
                tv.text = getText(R.string.complaint)
                tv.textColor(R.color.color_f53131)
                iv.setImageResource(R.mipmap.icon_complaint)
                ll.setBackgroundResource(R.drawable.shape_r6_fde0e0)
            }

            "Consult" -> {
                tv.text = getText(R.string.consume)
                tv.textColor(R.color.color_42ae00)
                iv.setImageResource(R.mipmap.icon_consult)
                ll.setBackgroundResource(R.drawable.shape_r6_e3f3d9)
            }

            "Conflict" -> {
                tv.text = getText(R.string.conflict)
                iv.setImageResource(R.mipmap.icon_conflict)
                tv.setBackgroundResource(R.drawable.bg_d3eff0_r2)
                tv.textColor(R.color.color_0cb5b9)
            }

            else -> {
                tv.text = getText(R.string.suggest)
                tv.textColor(R.color.color_2b73ff)
                iv.setImageResource(R.mipmap.icon_suggest)
                ll.setBackgroundResource(R.drawable.shape_r6_dfeaff)
            }
        }
    }
    /**
     * Runs on the main thread when a submit succeeds, and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PolicySubmitSuccessEvent) {
        finish()
    }

    override fun onDestroy() {
        // Unregisters before super, so no event reaches the activity while it is being destroyed.
        unRegisterEBus()
        super.onDestroy()
    }

}

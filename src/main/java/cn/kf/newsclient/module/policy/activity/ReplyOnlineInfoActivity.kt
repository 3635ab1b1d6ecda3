/*
 * Lets the user write an online message (title, content, notes, type, department, whether it may
 * be made public, up to nine images) and either send it straight away or hand it on to
 * ReplyOnlineSubmitActivity. When a ReplyDetailBean is passed in, the form is filled with that
 * message and the request carries its id, so an existing message is edited. A direct submit builds
 * a parameter map and calls PolicyVModel.onlineWord. The view model's result observer posts
 * PolicySubmitSuccessEvent, and the activity's own subscriber then closes the page. The department
 * picker only gets its data when the branch list arrives from the view model.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Selection
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.entity.SimpleImageRequestBean
import cn.kf.newsclient.entity.SimpleQAImageBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.policy.adapter.PolicyImageAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.GlideCacheEngine
import cn.kf.newsclient.util.GlideEngine
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.PicSelectorUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toJson
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.FullyGridLayoutManager
import cn.kf.newsclient.widget.VerticalAlignTextSpan
import cn.kf.newsclient.widget.XEditText
import cn.kf.newsclient.widget.pop.SelectPartPopup
import cn.kf.newsclient.widget.pop.SelectPublicPopup

import com.ralnenor.module_main.event.PolicySubmitSuccessEvent
import com.ralnenor.module_main.pop.model.SelectData
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import java.io.File
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each finished submit ends in finish() through an EventBus subscriber, so the bus is registered
 * in initView and unregistered in onDestroy.
 */
class ReplyOnlineInfoActivity : BaseVMActivity<PolicyVModel>() {
    // 判断标题和正文是否已有内容
    private var isTitle = false
    private var isContent = false
    private var openType = 0
    private var askType = 0
    /**
     * One cap serves both the picker's remaining-count limit and the adapter's selectMax, so the
     * grid and the picker agree on nine images.
     */
    val MAX_UPLOAD_PIC_COUNT = 9
    private var mAdapter: PolicyImageAdapter? = null
    var detailBean: ReplyDetailBean? = null

    var selectTypeData: SelectData? = null // 咨询的类型
    var branchIndexSelect = 0 // 默认选中的父item
    var branchChildIndexSelect = 0 // 默认选中的子item
    private var branchCode = ""
    var selectPartData: BranchBean? = null

    /**
     * Built on first use in showSelectPart and then reused, so the department popup keeps its
     * state between openings.
     */
    private var selectPartPopup: BasePopupView? = null

    // 是否公开
    private val listSelectPublic: MutableList<SelectData> by lazy {
        // Codes Y/N are sent as isWillingPublish; the same list backs selectPublicPopup, so select
        // flags set while pre-filling show in the popup.
        arrayListOf(
            SelectData("是", false, "Y"),
            SelectData("否", false, "N")
        )
    }
    /**
     * Stays null until the user confirms a choice or a pre-filled message matches a code;
     * submitQuestion refuses to send while it is null.
     */
    var selectPubData: SelectData? = null // 是否公开

    // 选择类型
    private val listSelectType: MutableList<SelectData> by lazy {
        // Codes Consult/Suggestions/Complaint are sent as "type", and a pre-filled message's type
        // is matched against them.
        arrayListOf(
            SelectData("咨询", false, "Consult"),
            SelectData("建议", false, "Suggestions"),
            SelectData("投诉", false, "Complaint")
        )
    }

    /**
     * The Next button starts hidden and not clickable; init() shows it only when a department bean
     * is passed in, and enables it once title and content both have text.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f).init()
        findViewById<TextView>(R.id.tvTitle).text = "在线留言"
        findViewById<TextView>(R.id.txtRight).gone()
        findViewById<TextView>(R.id.txtRight).text = "下一步"
        findViewById<TextView>(R.id.txtRight).size(R.dimen.txt_12)
        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_94959a)
        findViewById<TextView>(R.id.txtRight).isClickable = false

        init()
        registerEBus()
    }

    /**
     * Builds every field in order: the title hint, the text watchers, pre-filling from detailBean,
     * the image grid, and then the row click handlers. The watchers must be set before pre-filling
     * so the filled text enables Next.
     */
    private fun init() {
        var realTitle = SpannableString(getString(R.string.input_real_titile))

        var title = getString(R.string.input_title)
        var titleName = getString(R.string.input_title_later)
        // Present only when an existing message is being edited; its id, attachments and
        // department code are used later in submitQuestion and the branch observer.
        detailBean = intent.getSerializableExtra("detailBean") as ReplyDetailBean?
        // Opened from the department page ("bean"): the department is set, and Next leads on.
        (intent.getSerializableExtra("bean") as BranchBean?)?.let {
            selectPartData = it
            findViewById<TextView>(R.id.tv_select_part_value).text = it.name
            findViewById<TextView>(R.id.txtRight).visible()
        }

        //  title  限制输入字数22
        realTitle.setSpan(AbsoluteSizeSpan(24, true), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The first title.length characters of the real-title string get a 24dp size and the rest
        // a vertical-align span, so the real-title string must begin with the input_title text and
        // be at least that long, or setSpan throws.
        realTitle.setSpan(
            VerticalAlignTextSpan(40),
            title.length,
            realTitle.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<XEditText>(R.id.etTitle).setHint(realTitle)
        findViewById<XEditText>(R.id.etTitle).addWatch {
            onAfter {
                // The flags are only ever set true here; Next becomes active on whichever of title
                // or content gets text second.
                if (it.isNotEmpty()) {
                    isTitle = true
                    if (isContent) {
                        findViewById<TextView>(R.id.txtRight).isClickable = true
                        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
                    }
                }
            }
            onChange { s, start, before, count ->
                var editable = findViewById<XEditText>(R.id.etTitle).text
                // Text over the limit is cut back; e.g. with a limit of 22, pasting to reach 25
                // characters with the cursor at 25 keeps the first 22 and moves the cursor to 22.
                if ((editable?.length ?: 0) > Constant.TITLE_LIMIT_COUNT) {
                    toast(UIUtils.getString(R.string.notice_limit_title_max))
                    // The cursor end is read before setText, because replacing the text moves the
                    // cursor.
                    var selEndIndex = Selection.getSelectionEnd(editable)
                    var str = editable.toString()
                    //截取新字符串
                    val newStr: String = str.substring(0, Constant.TITLE_LIMIT_COUNT)
                    findViewById<XEditText>(R.id.etTitle).setText(newStr)
                    editable = findViewById<XEditText>(R.id.etTitle).text

                    //新字符串的长度
                    val newLen = editable?.length ?: 0
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // Keeps the old cursor position if it still fits in the shorter text,
                        // otherwise puts it at the end.
                        selEndIndex = newLen
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex)
                }
            }
        }

        // The counters show only the current length against a fixed total; they do not stop input
        // beyond it.
        findViewById<XEditText>(R.id.etNotes).addWatch { onAfter { findViewById<TextView>(R.id.tvNoteNum).text = "${it.length}/100" } }
        findViewById<XEditText>(R.id.etContent).addWatch {
            onAfter {
                findViewById<TextView>(R.id.tvContentNum).text = "${it.length}/500"
                if (it.isNotEmpty()) {
                    isContent = true
                    if (isTitle) {
                        findViewById<TextView>(R.id.txtRight).isClickable = true
                        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
                    }
                }
            }
        }
        // 回显
        detailBean?.let {
            // setText here fires the watchers above, so a pre-filled title and content set
            // isTitle/isContent and enable Next.
            findViewById<XEditText>(R.id.etTitle).setText(it.title)
            findViewById<XEditText>(R.id.etContent).setText(it.content)
            findViewById<XEditText>(R.id.etNotes).setText(it.memo)

            // Matches the stored codes to the option lists and marks the match selected; a code
            // with no match leaves the value null and the label empty.
            selectPubData = listSelectPublic.find {pub-> pub.type == it.isWillingPublish }
            selectPubData?.select = true

            selectTypeData = listSelectType.find {type->type.type == it.type }
            selectTypeData?.select = true

            findViewById<TextView>(R.id.tv_select_type_value).text = selectTypeData?.content
            findViewById<TextView>(R.id.tv_select_public_value).text = selectPubData?.content

            findViewById<TextView>(R.id.tv_select_part_value).text = it.branchName
        }

        // 上传图片
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        // A three-column grid with 4dp spacing for the attached images.
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        val itemDecoration = GridSpacingItemDecoration(
            3, ScreenUtils.dip2px(this, 4f), false
        )
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(itemDecoration)
        mAdapter = PolicyImageAdapter(this, object : PolicyImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // The picker may only add the remaining slots; e.g. with 4 images already shown,
                // maxSelectNum is 9 - 4 = 5. Results are appended by MyResultCallback.
                PictureSelector.create(this@ReplyOnlineInfoActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style)
                    .isWithVideoImage(true).maxSelectNum(MAX_UPLOAD_PIC_COUNT - (mAdapter?.data?.size ?: 0))
                    .maxVideoSelectNum(1)
                    .imageSpanCount(4) // 每行显示个数 int
                    .isReturnEmpty(false)
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalImageControl(false) // 是否显示原图控制按钮，如果设置为true，用户可以自由选择是否使用原图
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isSingleDirectReturn(true)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isEnableCrop(false) // 是否裁剪 true or false
                    .isCompress(true) // 是否压缩 true or false
                    .compressQuality(80) // 图片压缩后输出质量 0~ 100
                    .maxFileSize(2)
                    .synOrAsy(true) //同步true或异步false 压缩 默认同步
                    .withAspectRatio(1, 1)
                    .isGif(false) // 是否显示gif图片
                    .isPreviewEggs(false) //预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                    .minimumCompressSize(100) // 小于100kb的图片不压缩
                    .forResult(MyResultCallback(mAdapter))
            }
        })
        // The adapter starts with the edited message's attachments, or an empty list for a new
        // message.
        mAdapter?.selectMax = MAX_UPLOAD_PIC_COUNT
        mAdapter?.setList(detailBean?.attachment ?: arrayListOf())

        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Images already on the server are marked non-local, so preview uses pulishPath and
        // submitQuestion sends them under oldFiles rather than as files.
        detailBean?.attachment?.forEach {
            it.isLocalFile = false
        }

        // Preview opens a single-image list: a local image by its file path, a stored one by
        // pulishPath, or an empty URL if that is null.
        mAdapter?.setOnItemClickListener { view, position ->
            mAdapter?.let {
                val list = it.data
                list?.let {
                    val bean = it.get(position)
                    var url = ""
                    // isLocalFile chooses the source: true for picker results, false for stored
                    // attachments.
                    if (bean.isLocalFile) url = bean.path else url = bean.pulishPath ?: ""
                    NewsJumpUtil.toImagePreview(this, url, arrayListOf(url))
                }
            }
        }

        // Covers a pre-filled form: with both title and content present, Next is enabled in one
        // step. The empty branch leaves it as it is.
        if (findViewById<XEditText>(R.id.etTitle).content().isNullOrEmpty() || findViewById<XEditText>(R.id.etContent).content()
                .isNullOrEmpty()
        ) {

        } else {
            findViewById<TextView>(R.id.txtRight).isClickable = true
            findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
        }

        findViewById<RelativeLayout>(R.id.rl_select_type).click { showSelectType() }

        findViewById<RelativeLayout>(R.id.rl_select_part).click { showSelectPart() }

        findViewById<RelativeLayout>(R.id.rl_select_public).click { showSelectPublic() }

    }

    /**
     * Each call wraps the same lazily built popup in a new XPopup and re-registers the confirm
     * listener, which stores the chosen type and shows its label.
     */
    fun showSelectType() {
        XPopup.Builder(this).asCustom(selectTypePopup.apply {
            listener {
                confirm {
                    selectTypeData = it
                    this@ReplyOnlineInfoActivity.findViewById<TextView>(R.id.tv_select_type_value).text = it.content
                }
            }
        }).show()
    }

    /**
     * Unlike the type and public rows, the department popup's confirm listener is set once in
     * bottomSelectPartPopup, so only the popup view is cached here.
     */
    fun showSelectPart() {
        if (selectPartPopup == null) selectPartPopup = XPopup.Builder(this).moveUpToKeyboard(false)
            .autoFocusEditText(false).asCustom(bottomSelectPartPopup)
        selectPartPopup?.show()
    }

    fun showSelectPublic() {
        XPopup.Builder(this).asCustom(selectPublicPopup.apply {
            listener {
                confirm {
                    selectPubData = it
                    this@ReplyOnlineInfoActivity.findViewById<TextView>(R.id.tv_select_public_value).text = it.content
                }
            }
        }).show()
    }

    /**
     * Both popups reuse SelectPublicPopup with different titles and lists; lazy creation keeps the
     * same instance across openings.
     */
    private val selectPublicPopup by lazy { SelectPublicPopup(this, "是否公开", listSelectPublic) }

    private val selectTypePopup by lazy { SelectPublicPopup(this, "选择类型", listSelectType) }

    /**
     * Its list is filled only by the branch observer in createObserver; confirming stores the
     * chosen BranchBean and shows its name.
     */
    val bottomSelectPartPopup: SelectPartPopup by lazy {
        SelectPartPopup(this, "选择部门").apply {
            listener {
                confirm {
                    this@ReplyOnlineInfoActivity.selectPartData = it
                    this@ReplyOnlineInfoActivity.findViewById<TextView>(R.id.tv_select_part_value).text = it.name
                }
            }
        }
    }

    /**
     * Back closes the page. Next opens the last step, and tvSubmit sends from this page.
     */
    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click { finish() }
        // Checks title and content, then opens the last step (name, mobile) with the form's values.
        findViewById<TextView>(R.id.txtRight).click {
            UIUtils.hideInput(window.decorView)
            if (findViewById<XEditText>(R.id.etTitle).content().length == 0) {
                toast(UIUtils.getString(R.string.notice_no_title))
                return@click
            }
            if (findViewById<XEditText>(R.id.etContent).content().length == 0) {
                toast(UIUtils.getString(R.string.notice_no_content))
                return@click
            }
            // Type, public flag, images and department code may be null here; the next step
            // receives them under the companion keys, plus detailBean when editing.
            startActivity(Intent(this, ReplyOnlineSubmitActivity::class.java).putExtras(arrayOf<Pair<String, Any?>>(
                TYPE to selectTypeData?.type, IsWillingPublish to selectPubData?.type, Title to findViewById<XEditText>(R.id.etTitle).content(),
                CONTENT to findViewById<XEditText>(R.id.etContent).content(), PICS to mAdapter?.data, CODE to selectPartData?.branchInnerCode,
                "detailBean" to detailBean).toBundle()))
        }
        // The direct-send path, separate from Next.
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submitQuestion() }
    }

    /**
     * Checks the fields in a fixed order, stops at the first missing one with a toast, then builds
     * the request map and passes it to submit.
     */
    private fun submitQuestion() {
        UIUtils.hideInput(window.decorView)
        // In order: title, content, type, department, public; e.g. with a title but no content,
        // only the content notice is shown.
        if (findViewById<XEditText>(R.id.etTitle).content().length == 0) {
            toast(UIUtils.getString(R.string.notice_no_title))
            return
        }
        if (findViewById<XEditText>(R.id.etContent).content().length == 0) {
            toast(UIUtils.getString(R.string.notice_no_content))
            return
        }
        if (selectTypeData == null) {
            toast(UIUtils.getString(R.string.notice_no_type))
            return
        }
        if (selectPartData == null) {
            toast(UIUtils.getString(R.string.notice_no_part))
            return
        }
        if (selectPubData == null) {
            toast(UIUtils.getString(R.string.notice_no_public))
            return
        }
        // 获取登陆用户的信息
        val userInfo =
            Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)
        // The !! on type, department and public are covered by the checks above. The phone needs
        // stored user info with a mobile number, otherwise the !! throws.
        val map = mutableMapOf<String, Any>().apply {
            put("type", selectTypeData!!.type)
            put(
                "branchInnerCode",
                selectPartData!!.branchInnerCode
            ) // 部门内码
            put("content", findViewById<XEditText>(R.id.etContent).content())
            put("isWillingPublish", selectPubData!!.type)
            put(
                "phone",
                userInfo?.mobile!!
            ) // 获取登陆的手机号
            put("siteID", SPUtils.getSiteId())
            put("title", findViewById<XEditText>(R.id.etTitle).content())
            put("userName", userInfo.nickName)
            put("memo", findViewById<XEditText>(R.id.etNotes).content())
            put("smscode", "")
        }
        // The id is sent only when editing an existing message.
        detailBean?.let { map["id"] = it.ID.toString() }
        var selectList: List<SimpleQAImageBean>? = null
        selectList = mAdapter?.data

        // Images are split by isLocalFile: new local ones go as a File array under "file", stored
        // ones as JSON under "oldFiles". E.g. two picked and one stored image give two Files and a
        // one-item JSON array.
        if (!selectList.isNullOrEmpty()) {
            var localList = ArrayList<SimpleQAImageBean>() // 获取所有本地地址的图片
            selectList.forEach {
                if (it.isLocalFile) {
                    localList.add(it)
                }
            }
            var uploadList = ArrayList<SimpleQAImageBean>() // 获取所有已经上传过的图片
            selectList.forEach {
                if (!it.isLocalFile) {
                    uploadList.add(it)
                }
            }
            if (localList.isNotEmpty()) {
                // Each local image becomes a File from its picker path.
                val fileList = Array<File>(localList.size) { i ->
                    File(localList[i].path)
                }
                map["file"] = fileList
            }
            if (uploadList.isNotEmpty()) {
                // Stored images are sent as fileName and path pairs, not as pulishPath.
                val uploadFileList = Array(uploadList.size) { i ->
                    SimpleImageRequestBean(uploadList[i].fileName, uploadList[i].path)
                }
                map["oldFiles"] = uploadFileList.toJson()
            }
        }
        // With no images neither "file" nor "oldFiles" is put in the map.
        submit(map)
    }

    fun submit(
        map: Map<String, Any>
    ) {
        // The loading view shown here is dismissed in the mPushWordResult observer, whether the
        // request succeeds or fails.
        showLoading()
        mViewModel?.onlineWord(map)
    }

    /**
     * 监听收到的事件
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // Other event types are ignored.
        when (event.eventType) {
            EventCode.POLICY_SUBMIT_SUCCESS -> {
                // 修改已有留言时通知其他页面刷新
                if (detailBean != null) {
                    // The event is posted sticky, so pages that register later still receive it.
                    EventBus.getDefault().postSticky(BaseEvent(EventCode.POLICY_SUBMIT_UPDATE_SUCCESS))
                }
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_word_online_info

    /**
     * Unregisters before super so no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        unRegisterEBus()
        super.onDestroy()
    }

    /**
     * Posted by the submit observer below, so a successful direct send closes this page through
     * this subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PolicySubmitSuccessEvent) {
        finish()
    }

    override fun createObserver() {
        mViewModel?.let {
            // Each result dismisses the loading view; success toasts and posts
            // PolicySubmitSuccessEvent, and failure toasts the error message.
            it.mPushWordResult.observe(this) { res ->
                dismissLoading()
                onResult(res, {
                    toast("提交成功")
                    EventBus.getDefault().post(PolicySubmitSuccessEvent())
                }) {
                    toast(it.message)
                }
            }
        }

        mViewModel?.let {
            val pvm = it
            // When editing, searches every department's children for the stored branchInnerCode.
            // The first match becomes the selection, and its parent and child indices become the
            // popup defaults.
            it.mBranchsResult.observe(this) { res ->
                pvm.onResult(res){beans->
                    detailBean?.let { detail ->
                        outer@ for ((index, item) in beans.withIndex()){
                            // The labelled break leaves both loops at the first match; with no
                            // match the indices stay 0 and 0.
                            for ((index1, child) in item.children.withIndex()){
                                if (child.branchInnerCode == detail.branchInnerCode){
                                    selectPartData = child
                                    branchIndexSelect = index
                                    branchChildIndexSelect = index1
                                    findViewById<TextView>(R.id.tv_select_part_value).text = selectPartData?.name
                                    break@outer
                                }
                            }
                        }
                    }
                    // The popup gets the list and the start indices even when nothing is being
                    // edited, so it always opens on a valid item.
                    bottomSelectPartPopup.setList(beans, branchIndexSelect, branchChildIndexSelect)
                }
            }
        }

        // Requested only after both observers are registered, so the result is not missed.
        mViewModel?.getBranchList()
    }

    /**
     * Extra keys that ReplyOnlineSubmitActivity reads back; "detailBean" is passed as a literal.
     */
    companion object {
        val TYPE = "type"
        val IsWillingPublish = "IsWillingPublish"
        val Title = "title"
        val CONTENT = "CONTENT"
        val PICS = "PICS"
        val CODE = "CODE"
    }

    /**
     * The picker holds only a weak reference to the adapter, so a pending callback does not keep
     * the adapter alive; if it has been collected, the result is dropped.
     */
    private class MyResultCallback(adapter: PolicyImageAdapter?) :
        OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<PolicyImageAdapter?> = WeakReference(adapter)
        override fun onResult(result: MutableList<LocalMedia>) {
            // Appends to the current list, or to a new one when the adapter has none. setList then
            // gets the combined list, so earlier images stay.
            if (mAdapterWeakReference.get() != null) {
                var list = mAdapterWeakReference.get()?.data
                list = list ?: arrayListOf<SimpleQAImageBean>()
                result.forEach {
                    // Picker results are local files, so isLocalFile is true and the first field
                    // is empty.
                    list.add(SimpleQAImageBean("", it.fileName, PicSelectorUtil.getValidPath(it), true))
                }
                mAdapterWeakReference.get()?.setList(list)
                mAdapterWeakReference.get()?.notifyDataSetChanged()
            }
        }

        /**
         * Cancelling the picker leaves the image list unchanged.
         */
        override fun onCancel() {

        }
    }
}

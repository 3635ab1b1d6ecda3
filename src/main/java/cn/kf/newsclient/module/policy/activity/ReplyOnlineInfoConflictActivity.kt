/*
 * Runs a dispute-report form screen where the user enters a title, content, notes and a contact
 * name, picks a department and an event category from popups, attaches images and submits through
 * PolicyVModel. When a ReplyDetailBean arrives in the intent, the form is prefilled from it and
 * the submit request also carries its ID. The two view-model results fetched in createObserver
 * fill the event-category popup and the department popup. submitQuestion validates the fields,
 * builds a request map and passes it to submit; on success a PolicySubmitSuccessEvent is posted,
 * and this activity receives that same event through EventBus and finishes. Because of that,
 * registerEBus in initView and unRegisterEBus in onDestroy must stay paired.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.Selection
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean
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
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.util.ext.toJson
import cn.kf.newsclient.widget.FullyGridLayoutManager
import com.fenvoza.zvmodule.util.UIUtils
import cn.kf.newsclient.widget.VerticalAlignTextSpan
import cn.kf.newsclient.widget.XEditText
import cn.kf.newsclient.widget.pop.SelectEventTypePublicPopup
import cn.kf.newsclient.widget.pop.SelectPartConflictPopup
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
import com.fenvoza.zvmodule.ext.toast
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReplyOnlineInfoConflictActivity : BaseVMActivity<PolicyVModel>() {
    private var isContent: Boolean = false
    private var isTitle: Boolean = false
    private var mAdapter: PolicyImageAdapter? = null
    /**
     * Caps the total number of attachments; the picker is asked for only the remaining slots, so
     * with 4 images already attached at most 5 more can be chosen.
     */
    val MAX_UPLOAD_PIC_COUNT = 9

    companion object {
        val TYPE = "type"

        //是否公开
        val IsWillingPublish = "IsWillingPublish"

        val Title = "title"
        val CONTENT = "CONTENT"

        val PICS = "PICS"

        val CODE = "CODE"
    }

    /**
     * Each entry holds a display label and a type code; the code is matched against
     * detailBean.isWillingPublish to preselect an entry when editing.
     */
    private val listSelectPublic by lazy {
        mutableListOf<SelectData>().apply {
            add(SelectData("是", false, "Y"))
            add(SelectData("否", false, "N"))
        }
    }

    /**
     * The type codes here are matched against detailBean.type when prefilling; the labels are
     * consult, suggestion and complaint.
     */
    private val listSelectType: MutableList<SelectData> by lazy {
        mutableListOf<SelectData>().apply {
            add(SelectData("咨询", false, "Consult"))
            add(SelectData("建议", false, "Suggestions"))
            add(SelectData("投诉", false, "Complaint"))
        }
    }

    /**
     * Stays empty until mEventTypeNameResult delivers names; showSelectEventType treats an empty
     * list as not yet loaded.
     */
    private var listSelectEventType: List<String> = mutableListOf()

    /**
     * Each popup is created lazily and then reused, so the select flags set on its entries stay
     * marked between openings.
     */
    private val selectPublicPopup by lazy {
        SelectPublicPopup(this, "是否公开", listSelectPublic)
    }
    private val selectTypePopup by lazy {
        SelectPublicPopup(this, "选择类型", listSelectType)
    }
    /**
     * Built from whatever listSelectEventType holds on first access, which may still be empty; the
     * event-type observer later replaces its list directly.
     */
    val selectEventTypePopup by lazy {
        SelectEventTypePublicPopup(this, "事件类别", listSelectEventType)
    }

    private var selectPartPopup: BasePopupView? = null

    private var branchCode: String = ""

    /**
     * Confirming a department stores the chosen BranchBean, which submitQuestion requires, and
     * shows its name; the popup's list is filled by the mBranchsConflictData observer.
     */
    private val bottomSelectPartPopup by lazy {
        SelectPartConflictPopup(this, "选择部门").apply {
            listener {
                this.confirm {
                    selectPartData = it
                    this@ReplyOnlineInfoConflictActivity.findViewById<TextView>(R.id.tv_select_part_value).text = it.name
                }
            }
        }
    }

    /**
     * Selection state written by the popup confirm callbacks and by prefilling; submitQuestion
     * checks selectPartData for null and selectEventTypeData for empty.
     */
    var selectTypeData: SelectData? = null
    var selectPubData: SelectData? = null
    var selectEventTypeData = ""
    var selectPartData: BranchBean? = null

    /**
     * Index of the branch matching the edited record, passed to the department popup as its
     * preselection; stays 0 when nothing matches.
     */
    var branchIndexSelect = 0;
    var detailBean: ReplyDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_reply_online_info_conflick
    }

    /**
     * Sets up the status bar and the title bar, then builds the form and registers for EventBus so
     * onMessageEvent can close the screen after a successful submit.
     */
    override fun initView() {

        ImmersionBar.with(this).apply {
            statusBarView(findViewById<View>(R.id.statusBar))
            statusBarDarkFont(true, 0.2f)
            init()
        }

        findViewById<TextView>(R.id.tvTitle).text = "纠纷上报"
        // The right-hand action starts hidden, grey and not clickable; the title watcher and the
        // prefill check later turn it blue and clickable.
        findViewById<TextView>(R.id.txtRight).gone()
        findViewById<TextView>(R.id.txtRight).text = "下一步"
        findViewById<TextView>(R.id.txtRight).size(R.dimen.txt_12)
        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_94959a)
        findViewById<TextView>(R.id.txtRight).isClickable = false

        init()
        registerEBus()
    }

    /**
     * Unregisters before the base teardown so no event is delivered to a destroyed activity.
     */
    override fun onDestroy() {
        unRegisterEBus()
        super.onDestroy()
    }

    /**
     * Builds the styled title hint, attaches the text watchers, prefills from detailBean, sets up
     * the image grid and wires the selector rows.
     */
    private fun init() {
        val builder = SpannableString(getString(R.string.input_real_titile))
        val sKey = getString(R.string.input_title)
        val sImg = getString(R.string.input_title_later)

        // The cast is nullable, so a missing extra gives null and the form starts empty.
        detailBean =
            intent.getSerializableExtra("detailBean") as ReplyDetailBean?

        val sizeSpan = AbsoluteSizeSpan(24, true)
        // The first sKey.length characters get a 24dp size and the rest of the hint gets
        // VerticalAlignTextSpan(40); setSpan throws if input_title is longer than
        // input_real_titile.
        builder.setSpan(sizeSpan, 0, sKey.length, 0 or Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val ySpan = VerticalAlignTextSpan(40)
        builder.setSpan(ySpan, sKey.length, builder.length, 0 or Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<XEditText>(R.id.etTitle).setHint(builder)

        // After each edit a non-empty title sets isTitle, and the action is enabled only if
        // isContent is also true; an emptied title does not clear isTitle.
        findViewById<XEditText>(R.id.etTitle).addWatch {
            onAfter { s ->
                if (s.isNotEmpty()) {
                    isTitle = true
                    if (isContent) {
                        findViewById<TextView>(R.id.txtRight).isClickable = true
                        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
                    }
                }
            }
            // When the text exceeds Constant.TITLE_LIMIT_COUNT, it is cut back to the limit with a
            // toast, and the cursor is restored no further than the new end. For a limit L and a
            // paste reaching L+5 with the cursor at the end, the text becomes its first L
            // characters and the cursor sits at L.
            onChange { s, start, before, count ->
                val currentText: Editable? = findViewById<XEditText>(R.id.etTitle).text
                val currentLength: Int = currentText?.length ?: 0
                if (currentLength > Constant.TITLE_LIMIT_COUNT) {
                    toast(getString(R.string.notice_limit_title_max))
                    var selStart = Selection.getSelectionEnd(currentText)
                    val str =
                        currentText.toString().substring(0, Constant.TITLE_LIMIT_COUNT)
                    // setText fires this watcher again, but the new length equals the limit, so
                    // the check fails and there is no further truncation.
                    findViewById<XEditText>(R.id.etTitle).setText(str)
                    val newS: Editable? = findViewById<XEditText>(R.id.etTitle).text
                    val newLength: Int = newS?.length ?: 0
                    if (selStart > newLength) {
                        selStart = newS?.length ?: 0
                    }
                    Selection.setSelection(newS, selStart)
                }
            }
        }
        // The counters only display the length against 100 and 500; they do not cut the text.
        findViewById<XEditText>(R.id.etNotes).addWatch {
            onAfter {
                findViewById<TextView>(R.id.tvNoteNum).text = it.length.toString() + "/100"
            }
        }

        findViewById<XEditText>(R.id.etContent).addWatch {
            onAfter {
                findViewById<TextView>(R.id.tvContentNum).text = it.length.toString() + "/500"
            }
        }

        // The setText calls below fire the watchers, so the counters and isTitle update as if the
        // user had typed.
        if (detailBean != null) {
            findViewById<XEditText>(R.id.etTitle).setText(detailBean!!.title)
            findViewById<XEditText>(R.id.etContent).setText(detailBean!!.content)
            findViewById<XEditText>(R.id.etNotes).setText(detailBean!!.memo)
            findViewById<XEditText>(R.id.etName).setText(detailBean!!.prop2)

            // firstOrNull gives null for an unknown code; then nothing is marked and the value
            // view receives null text.
            selectPubData = listSelectPublic.firstOrNull { it.type == detailBean!!.isWillingPublish }
            selectPubData?.select = true

            selectTypeData = listSelectType.firstOrNull { it.type == detailBean!!.type }
            selectTypeData?.select = true
            findViewById<TextView>(R.id.tv_select_type_value).text = selectTypeData?.content
            findViewById<TextView>(R.id.tv_select_public_value).text = selectPubData?.content
            findViewById<TextView>(R.id.tv_select_part_value).text = detailBean!!.branchName

            // prop1 carries the event category name. Touching selectEventTypePopup here forces its
            // lazy creation with the list as it stands now.
            findViewById<TextView>(R.id.tv_select_event_type_value).text = detailBean!!.prop1
            selectEventTypeData = detailBean!!.prop1
            selectEventTypePopup?.setSelectUi(selectEventTypeData)
        }


        // Three columns with 4dp gaps; the false argument leaves no spacing on the outer edges.
        val layoutmanager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutmanager

        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridSpacingItemDecoration(
                3,
                ScreenUtils.dip2px(this, 4f),
                false
            )
        )

        // Adding opens the gallery for images, with multiple selection, camera, preview and
        // compression at quality 80 for files over 100 KB. Results go to MyResultCallback, which
        // appends them to the adapter.
        mAdapter = PolicyImageAdapter(this, object : PolicyImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {

                PictureSelector.create(this@ReplyOnlineInfoConflictActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style)
                    .isWithVideoImage(true)
                    .maxSelectNum(MAX_UPLOAD_PIC_COUNT - (mAdapter?.data?.size ?: 0))
                    .maxVideoSelectNum(1) // 视频最大可选
                    .imageSpanCount(4)
                    .isReturnEmpty(false)
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalImageControl(false)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isSingleDirectReturn(true)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isEnableCrop(false)
                    .isCompress(true)
                    .compressQuality(80)
                    .maxFileSize(2)
                    .synOrAsy(true)
                    .withAspectRatio(1, 1)
                    .isGif(false)
                    .isPreviewEggs(false)
                    .minimumCompressSize(100)
                    .forResult(MyResultCallback(mAdapter))
            }

        })

        // Gives the adapter the same cap of 9 that the picker limit is computed from.
        mAdapter!!.setSelectMax(MAX_UPLOAD_PIC_COUNT)

        // Starts with the server-side attachments of the edited record, or an empty list for a new
        // report.
        mAdapter?.setList(detailBean?.attachment ?: mutableListOf())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter

        // The flag decides which path preview uses and whether submitQuestion uploads the item as
        // a File or lists it under oldFiles.
        detailBean?.attachment?.forEach {
            it.isLocalFile = false
        }
        // Local picks are previewed from their device path and server items from pulishPath; a
        // null adapter or data list makes the click do nothing.
        mAdapter?.setOnItemClickListener { view, position ->
            val bean = mAdapter?.data?.get(position) ?: return@setOnItemClickListener
            val path = if (bean.isLocalFile) bean.path else bean.pulishPath
            NewsJumpUtil.toImagePreview(this, path, arrayListOf(path))
        }
        // Covers the prefilled case, where both fields already have text before the user types.
        if (!findViewById<XEditText>(R.id.etTitle).content().isNullOrEmpty()
            && !findViewById<XEditText>(R.id.etContent).content().isNullOrEmpty()
        ) {
            findViewById<TextView>(R.id.txtRight).isClickable = true
            findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
        }
        findViewById<RelativeLayout>(R.id.rl_select_type).click {
            showSelectType()
        }

        findViewById<RelativeLayout>(R.id.rl_select_part).click {
            showSelectPart()
        }
        findViewById<RelativeLayout>(R.id.rl_select_public).click {
            showSelectPublic()
        }

        findViewById<RelativeLayout>(R.id.rl_select_event_type).click {
            showSelectEventType()
        }
    }

    /**
     * When no categories have loaded yet, this starts a new request and returns, so the user must
     * tap again once the list arrives. The confirm listener is set again on every opening.
     */
    fun showSelectEventType() {
        if (listSelectEventType.isNullOrEmpty()) {
            toast("请求事件类别中")
            mViewModel.getEventTypeName()
            return
        }
        val asCustom = XPopup.Builder(this)
            .asCustom(selectEventTypePopup.apply {
                listener {
                    this.confirm {
                        selectEventTypeData = it
                        this@ReplyOnlineInfoConflictActivity.findViewById<TextView>(R.id.tv_select_event_type_value).text = it
                    }
                }
            })
        asCustom.show()
    }

    /**
     * The XPopup wrapper is built on first use and reused, so the department popup keeps its
     * scroll and selection state.
     */
    fun showSelectPart() {
        if(selectPartPopup==null) {
            selectPartPopup = XPopup.Builder(this)
                .moveUpToKeyboard(false)
                .autoFocusEditText(false)
                .asCustom(bottomSelectPartPopup)
        }
       selectPartPopup?.show()

    }

    /**
     * A new builder is made each time, but it wraps the same lazy popup, so the earlier choice
     * stays marked.
     */
    fun showSelectPublic() {
        XPopup.Builder(this)
            .asCustom(selectPublicPopup.apply {
                listener {
                    this.confirm {
                        selectPubData = it
                        this@ReplyOnlineInfoConflictActivity.findViewById<TextView>(R.id.tv_select_public_value).text = it.content
                    }
                }
            })
            .show()
    }

    fun showSelectType() {
        XPopup.Builder(this)
            .asCustom(selectTypePopup.apply {
                listener {
                    this.confirm {
                        selectTypeData = it
                        this@ReplyOnlineInfoConflictActivity.findViewById<TextView>(R.id.tv_select_type_value).text = it.content
                    }
                }
            })
            .show()
    }

    /**
     * Delivered on the main thread for any PolicySubmitSuccessEvent, including the one
     * createObserver posts after this screen's own submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PolicySubmitSuccessEvent) {
        finish()
    }

    override fun addListener() {

        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }

        // Runs the same title and content checks as submitQuestion, stopping at the first empty
        // field.
        findViewById<TextView>(R.id.txtRight).click {
            val view = window.decorView
            UIUtils.hideInput(view)
            if (findViewById<XEditText>(R.id.etTitle).content().isEmpty()) {
                toast(UIUtils.getString(R.string.notice_no_title))
                return@click
            }
            if (findViewById<XEditText>(R.id.etContent).content().isEmpty()) {
                toast(UIUtils.getString(R.string.notice_no_content))
                return@click
            }
        }


        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            submitQuestion()
        }
    }

    /**
     * The checks run in order of title, content, contact name, department and event category, and
     * the first failure shows a toast and aborts. The image count is checked only after the
     * request map is built.
     */
    private fun submitQuestion() {
        val view = window.decorView
        UIUtils.hideInput(view)
        if (findViewById<XEditText>(R.id.etTitle).content().isEmpty()) {
            toast(UIUtils.getString(R.string.notice_no_title))
            return
        }
        if (findViewById<XEditText>(R.id.etContent).content().isEmpty()) {
            toast(UIUtils.getString(R.string.notice_no_content))
            return
        }
        if (findViewById<XEditText>(R.id.etName).content().isEmpty()) {
            toast(UIUtils.getString(R.string.notice_no_name))
            return
        }
        if (selectPartData == null) {
            toast(UIUtils.getString(R.string.notice_no_part))
            return
        }
        if (TextUtils.isEmpty(selectEventTypeData)) {
            toast("请选择事件类别")
            return
        }

        // The user profile is read from stored JSON; the !! on mobile and nickName throws if the
        // stored user lacks either.
        val userInfoBean = Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)

        // The values for type, isWillingPublish and smscode are fixed here. The rest come from the
        // form fields, the chosen branch and event category, and the stored user and site.
        val hashMap = mutableMapOf<String, Any>(
            "type" to "Conflict",
            "branchInnerCode" to selectPartData!!.branchInnerCode,
            "content" to findViewById<XEditText>(R.id.etContent).content(),
            "isWillingPublish" to "N",
            "phone" to userInfoBean.mobile!!,
            "siteID" to SPUtils.getSiteId(),
            "title" to findViewById<XEditText>(R.id.etTitle).content(),
            "userName" to userInfoBean.nickName!!,
            "memo" to findViewById<XEditText>(R.id.etNotes).content(),
            "smscode" to "",
            "EventTypeName" to selectEventTypeData,
            "contactName" to findViewById<XEditText>(R.id.etName).content(),
        )

        // Adding the record ID ties the request to the record that was opened for editing.
        if (detailBean != null) {
            hashMap["id"] = detailBean!!.ID.toString()
        }

        val count: Int? = mAdapter?.data?.size
        // The !! throws if the adapter is null. With 0 or 1 attachment the submit stops with a
        // toast asking for at least two images.
        if (count!! < 2) {
            toast("请上传至少两张图片")
            return
        }
        val data = mAdapter?.data



        // Attachments are split by isLocalFile. With two new picks and one existing image, "file"
        // gets an array of 2 Files, and "oldFiles" gets a JSON array holding one entry built from
        // that item's fileName and path.
        if (data != null && data.isNotEmpty()) {

            val newFile = data.filter {
                it.isLocalFile
            }
            val oldFile = data.filter {
                !it.isLocalFile
            }

            if (newFile.isNotEmpty()) {
                val array = Array(newFile.size) {
                    File(newFile[it].path)
                }
                hashMap["file"] = array
            }
            if (oldFile.isNotEmpty()) {
                val listImage = Array(oldFile.size) {
                    SimpleImageRequestBean(oldFile[it].fileName,oldFile[it].path)
                }
                val k = listImage.toJson()
                hashMap["oldFiles"] = k
            }
        }

        submit(hashMap)

    }

    /**
     * Shows the loading indicator before the request; the mPushWordResult observer dismisses it
     * whether the request succeeds or fails.
     */
    fun submit(map: Map<String, Any>) {
        showLoading()
        mViewModel.onlineWord(map)
    }

    /**
     * Registers the three result observers before starting the branch and event-type requests, so
     * neither response is missed.
     */
    override fun createObserver() {
        mViewModel.run {
            // On success a toast is shown and PolicySubmitSuccessEvent is posted, which reaches
            // onMessageEvent and closes the screen; on failure the error message is shown and the
            // form stays open.
            mPushWordResult.observe(this@ReplyOnlineInfoConflictActivity, Observer { resultState ->

                dismissLoading()

                this@ReplyOnlineInfoConflictActivity.onResult(resultState, {
                    toast("提交成功")
                    EventBus.getDefault().post(PolicySubmitSuccessEvent())
                }
                ) {
                    toast(it.message)
                }
            })

            // Replaces the popup's list and the local copy, then reapplies the current category so
            // a prefilled value appears selected.
            mEventTypeNameResult.observe(this@ReplyOnlineInfoConflictActivity) { state ->
                onResult(state) { model ->
                    //更新界面数据
                    selectEventTypePopup.list = model
                    listSelectEventType = model
                    selectEventTypePopup.setSelectUi(selectEventTypeData)
                }
            }

            // When editing, the branch whose branchInnerCode matches the record becomes the
            // selection, so submit passes without reopening the popup. Null entries are skipped
            // and a later match overrides an earlier one.
            mBranchsConflictData.observe(this@ReplyOnlineInfoConflictActivity) { state ->
                onResult(state) { model ->
                    if (detailBean != null) {
                        model.data.forEachIndexed { index, data ->
                            if (data != null) {
                                if (data.branchInnerCode == detailBean?.branchInnerCode) {
                                    selectPartData = data
                                    branchIndexSelect = index
                                    findViewById<TextView>(R.id.tv_select_part_value).text =
                                        selectPartData?.name
                                }
                            }
                        }
                    }
                    // Runs on every successful result, with index 0 when nothing matched.
                    bottomSelectPartPopup.setList(model.data, branchIndexSelect)
                }
            }
        }
        mViewModel.getBranchConflictList()
        mViewModel.getEventTypeName()

    }

    /**
     * Holds the adapter only weakly, so a pending picker callback does not keep the adapter alive
     * after the screen is gone.
     */
    private class MyResultCallback(adapter: PolicyImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        private val mAdapterWeakReference: WeakReference<PolicyImageAdapter?>
        /**
         * Appends each picked item to the adapter's current list as a local file with an empty
         * pulishPath, then sets the list back and refreshes. If the adapter has been collected,
         * the picks are dropped.
         */
        override fun onResult(result: MutableList<LocalMedia>) {
            if (mAdapterWeakReference.get() != null) {

                val listOld = mAdapterWeakReference.get()?.data ?: mutableListOf()

                for (localMedia in result) {
                    listOld.add(
                        SimpleQAImageBean(
                            pulishPath = "",
                            localMedia.fileName,
                            path = PicSelectorUtil.getValidPath(localMedia),
                            isLocalFile = true
                        )

                    )
                }
                mAdapterWeakReference.get()?.setList(listOld)
                mAdapterWeakReference.get()?.notifyDataSetChanged()
            }
        }

        /**
         * A cancelled pick leaves the attachment list unchanged.
         */
        override fun onCancel() {}

        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }
}

/*
 * Collects a title, a body text and up to MAX_UPLOAD_PIC_COUNT picked media items, then posts them
 * through ExposureVModel. On start, initView requests paperInit("0"), and its observer stores
 * initBean; the picker callback fills the grid adapter. On submit, text-only posts go straight to
 * pushExposure. With media, the files are first uploaded under initBean's contentID, and the
 * upload observer appends joinImages to the body before calling pushExposure. The submitFinish
 * flag is set when a submission starts and cleared on every failure or push result, so one request
 * runs at a time.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.pm.ActivityInfo
import android.text.Selection
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.PaperInitBean
import cn.kf.newsclient.module.mine.vmodel.ExposureVModel
import cn.kf.newsclient.module.policy.adapter.GridImageAdapter
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.GlideCacheEngine
import cn.kf.newsclient.util.GlideEngine
import cn.kf.newsclient.util.PicSelectorUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.FullyGridLayoutManager
import cn.kf.newsclient.widget.XEditText

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import java.io.File
import java.lang.ref.WeakReference

class SubmitExposureActivity : BaseVMActivity<ExposureVModel>() {

    /**
     * Filled by the mPaperInitResult observer; while it is still null, a submission with media is
     * dropped and the screen is unlocked.
     */
    var initBean: PaperInitBean? = null

    private var mAdapter: GridImageAdapter? = null

    /**
     * True while a submission is in flight; the submit click handler returns early while it is
     * set, so double taps send nothing extra.
     */
    var submitFinish = false

    /**
     * Caps both the picker's selectable count and the adapter's slot count, so the two limits stay
     * equal.
     */
    val MAX_UPLOAD_PIC_COUNT = 9

    override fun getLayoutId() = R.layout.activity_exposure_submit

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f).init()
        findViewById<TextView>(R.id.tvTitle).text = "我要爆料"
        initGrid()
        // Must finish before a media submission, because its result supplies the contentID used
        // for uploading.
        mViewModel.paperInit("0")

        // 标题输入框 监听
        findViewById<XEditText>(R.id.etTitle).addWatch {
            onChange { s: CharSequence, start: Int, before: Int, count: Int ->
                val editable = findViewById<XEditText>(R.id.etTitle).text
                val editLen = editable?.length ?: 0
                // Example: if the limit were 30 and a paste made the text 35 long with the cursor
                // at 35, the text is cut to its first 30 characters and the cursor is clamped to
                // 30.
                if (editLen > Constant.TITLE_LIMIT_COUNT) {
                    toast(UIUtils.getString(R.string.notice_limit_title_max))
                    val selEndIndex = Selection.getSelectionEnd(editable)
                    val str = editable.toString()
                    //截取新字符串
                    val newStr = str.substring(0, Constant.TITLE_LIMIT_COUNT)
                    // setText fires this watcher again, but the new length is within the limit, so
                    // that second pass does nothing.
                    findViewById<XEditText>(R.id.etTitle).setText(newStr)
                    val newEditable = findViewById<XEditText>(R.id.etTitle).text

                    val newLen = newEditable?.length ?: 0
                    // 旧光标位置超过字符串长度
                    val selEnd: Int = if (selEndIndex > newLen) {
                        newLen
                    } else {
                        selEndIndex
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(newEditable, selEnd)
                }
            }
        }
    }

    /**
     * 初始化图片选择器
     */
    private fun initGrid() {
        findViewById<RecyclerView>(R.id.recycler)?.let {
            // Three columns, matching the three-column spacing decoration below.
            it.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
            it.addItemDecoration(
                GridSpacingItemDecoration(
                    3, ScreenUtils.dip2px(this, 0.8F * 10), false
                )
            )
        }

        // The adapter invokes this block for its add-picture action; the picker opens with the
        // adapter's current list as the preselection, and the result callback replaces the whole
        // list.
        mAdapter = GridImageAdapter(this) {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isWithVideoImage(true)
                .maxSelectNum(MAX_UPLOAD_PIC_COUNT)
                .maxVideoSelectNum(1)   //最大视频选择数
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
                .synOrAsy(true)
                .withAspectRatio(1, 1)
                .isGif(false)
                .selectionData(mAdapter!!.data)
                .isPreviewEggs(false)
                .minimumCompressSize(100) //小于100kb的图片不压缩
                .forResult(MyResultCallback(mAdapter))
        }
        mAdapter!!.apply {
            setSelectMax(MAX_UPLOAD_PIC_COUNT)
        }.also {
            findViewById<RecyclerView>(R.id.recycler).adapter = it
        }.setOnItemClickListener { view: View?, position: Int ->
            val selectList: List<LocalMedia> = mAdapter!!.data
            // Guards against a click arriving while the list is empty, which would make the index
            // lookup fail.
            if (selectList.size > 0) {
                val media: LocalMedia = selectList[position]
                // Chooses the preview by media type: video and audio open the external players,
                // and every other type opens the image preview at the clicked position.
                when (PictureMimeType.getMimeType(media.mimeType)) {
                    PictureConfig.TYPE_VIDEO ->                         //预览视频
                        PictureSelector.create(this)
                            .externalPictureVideo(media.path)
                    PictureConfig.TYPE_AUDIO ->                         //预览音频
                        PictureSelector.create(this).externalPictureAudio(media.path)
                    else ->                         //预览图片
                        PictureSelector.create(this)
                            .themeStyle(R.style.picture_default_style)
                            .isNotPreviewDownload(true)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, selectList)
                }
            }
        }
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
        findViewById<Button>(R.id.btnEnter).click {
            // Ignores taps while an earlier submission has not yet reported back.
            if (submitFinish) return@click
            val titleLen = findViewById<XEditText>(R.id.etTitle).content().count()
            if (titleLen == 0) {
                toast("标题不能为空!")
                return@click
            }

            val mainTxtLen = findViewById<XEditText>(R.id.etContent).content().count()
            if (mainTxtLen == 0) {
                toast("爆料内容不能为空!")
                return@click
            }
            // Set before the keyboard is hidden and loading is shown, so taps from here on are
            // ignored.
            submitFinish = true

            window.decorView.let { sView ->
                UIUtils.hideInput(sView)
            }
            showLoading()
            // A null adapter or an empty list both take the text-only path, where the body text is
            // sent as both summary and bodyText.
            mAdapter?.data.let { sAdapter ->
                if (sAdapter.isNullOrEmpty()) {
                    mViewModel.pushExposure(
                        mapOf(
                            "siteID" to SPUtils.getSiteId(),
                            "catalogID" to SPUtils.exposureId,
                            "title" to findViewById<XEditText>(R.id.etTitle).content(),
                            "summary" to findViewById<XEditText>(R.id.etContent).content(),
                            "bodyText" to findViewById<XEditText>(R.id.etContent).content()
                        )
                    )
                } else {
                    // Each selected item becomes a File built from the path PicSelectorUtil
                    // chooses, in the same order as the grid.
                    mAdapter?.data?.let { items ->
                        val selectedMediaFiles = Array(items.size) { index ->
                            val validPath = PicSelectorUtil.getValidPath(items[index])
                            File(validPath)
                        }
                        // If paperInit has not returned yet, nothing is sent; the flag and loading
                        // are reset so the user can tap again.
                        initBean?.let {
                            mViewModel.uploadExposurePic(
                                it.contentID.toString(),
                                selectedMediaFiles
                            )
                        } ?: run {
                            submitFinish = false
                            dismissLoading()
                        }
                    }
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.apply {
            mExposureImageResult.observe(this@SubmitExposureActivity) {
                // On upload success, the body gets the returned joinImages appended, while the
                // summary keeps the plain body text.
                onSResult(it, {
                    var bodyStr =
                        findViewById<XEditText>(R.id.etContent).content()
                    if (!it.joinImages.isNullOrEmpty())
                        bodyStr += it.joinImages
                    LogUtils.e(bodyStr)
                    mViewModel.pushExposure(
                        mapOf(
                            "siteID" to SPUtils.getSiteId(),
                            "catalogID" to SPUtils.exposureId,
                            "title" to findViewById<XEditText>(R.id.etTitle).content(),
                            "summary" to findViewById<XEditText>(R.id.etContent).content(),
                            "bodyText" to bodyStr
                        )
                    )
                }) {
                    // Upload failure unlocks the screen without posting the text.
                    submitFinish = false
                    dismissLoading()
                }
            }
            // 接口请求
            mPaperInitResult.observe(this@SubmitExposureActivity) {
                // Only a result accepted by onResult replaces initBean; otherwise the previous
                // value, possibly null, remains.
                onResult(it) { it1 ->
                    initBean = it1
                }
            }
            mPushExposureResult.observe(this@SubmitExposureActivity) {
                // Runs for every push result, success or not, so the screen is never left locked
                // after a response.
                submitFinish = false
                dismissLoading()
                // The block passed to onEmpty shows the success toast and closes the screen.
                onEmpty(it) {
                    toast("发布成功!")
                    finish()
                }
            }
        }
    }

    /**
     * Picker result listener that writes the chosen media back into the grid adapter.
     */
    private class MyResultCallback(adapter: GridImageAdapter?) :
        OnResultCallbackListener<LocalMedia?> {
        private var mAdapterWeakReference: WeakReference<GridImageAdapter?>
        /**
         * If the adapter has already been collected, the result is dropped.
         */
        override fun onResult(result: List<LocalMedia?>) {
            val imageAdapter = mAdapterWeakReference.get()
            if (imageAdapter != null) {
                // Replaces the adapter's list wholesale with the picker's result, then redraws
                // every cell.
                imageAdapter.setList(result)
                imageAdapter.notifyDataSetChanged()
            }
        }

        /**
         * Cancelling leaves the current selection as it was.
         */
        override fun onCancel() {}

        /**
         * Kotlin accepts the property without an initializer because this init block assigns it
         * during construction.
         */
        init {
            mAdapterWeakReference = WeakReference(adapter)
        }
    }
}

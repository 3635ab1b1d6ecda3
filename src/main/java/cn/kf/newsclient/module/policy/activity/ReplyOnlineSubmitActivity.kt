/*
 * Collects a name, phone number, optional memo and, when needed, an SMS code for an online message
 * whose type, title, content, publish flag, pictures and branch code come from the launching
 * Intent, then submits everything through PolicyVModel. initView reads those extras and creates
 * the 60-second TimeCount before init prefills the fields and attaches length watchers.
 * addListener sends view-model requests, and createObserver reacts to their results. A complete
 * phone number that differs from the stored user's mobile reveals the code row, and a code is
 * demanded only while that row is visible. A successful submit posts a sticky event and closes the
 * screen.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.entity.SimpleImageRequestBean
import cn.kf.newsclient.entity.SimpleQAImageBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.activity.ContentActivity
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.toJson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_word_online_submit.*

import org.greenrobot.eventbus.EventBus

class ReplyOnlineSubmitActivity : BaseVMActivity<PolicyVModel>() {

    /**
     * When present, prefills name and phone ahead of the stored user, and its ID is sent as "id"
     * on submit.
     */
    private var detailBean: ReplyDetailBean? = null
    private var type: String = ""

    private var isOpen: String = ""
    private var title: String = ""
    private var content: String = ""
    /**
     * Split at submit time by isLocalFile into uploaded files and already-stored references.
     */
    private var pics: MutableList<SimpleQAImageBean> = mutableListOf()

    private var branchCode: String = ""

    override fun getLayoutId(): Int  = R.layout.activity_word_online_submit

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        tvTitle.text = "在线留言"
        intent?.let {
            type = it.getStringExtra(ReplyOnlineInfoActivity.TYPE) ?: ""
            isOpen = it.getStringExtra(ReplyOnlineInfoActivity.IsWillingPublish) ?: ""
            title = it.getStringExtra(ReplyOnlineInfoActivity.Title) ?: ""
            content = it.getStringExtra(ReplyOnlineInfoActivity.CONTENT) ?: ""
            pics = it.getSerializableExtra(ReplyOnlineInfoActivity.PICS) as MutableList<SimpleQAImageBean>
            branchCode = it.getStringExtra(ReplyOnlineInfoActivity.CODE) ?: ""

            // Read under the literal key "detailBean", and the cast allows a missing extra to
            // leave it null.
            detailBean = it.getSerializableExtra("detailBean") as ReplyDetailBean?
        }
        // 60000 ms total with 1000 ms ticks, so the button counts down about one second per tick.
        // It is created here so it exists before any SMS result can call start.
        timeCount = TimeCount(60000, 1000)
        init()
    }

    private fun init() {
        val string = "为了更好的协调解决具体问题，您可在备注中如实填写相关信息。" +
                "关于隐私权保护的条款请参阅： 《隐私保护协议》"
        val ss = SpannableString(string)
        // In the text above, offsets 0 to 44 cover the explanation, the colon and the space, and
        // 44 to 52 cover exactly the eight characters of 《隐私保护协议》, so these spans depend on that
        // text staying unchanged.
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.color_353535)),
            0, 44,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.color_4288e8)),
            44, 52,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Makes the agreement title tappable, opening ContentActivity with the stored
        // privacy-policy address under "url". It does nothing while that address is empty.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                if (SPUtils.privacyPolicy.isNotEmpty()) {
                    val intent = Intent(this@ReplyOnlineSubmitActivity, ContentActivity::class.java)
                    intent.putExtras(arrayOf<Pair<String, Any?>>(Pair("url", SPUtils.privacyPolicy)).toBundle())
                    startActivity(intent)
                }
            }

            // Keeps the link colour but drops the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, 44, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        txtInfo.movementMethod = LinkMovementMethod.getInstance()
        txtInfo.text = ss
        //用户信息
        if (SPUtils.userInfo.isNotEmpty()) {
            // Parsed from the stored JSON, and userBean stays null when nothing is stored.
            userBean =
                Gson().fromJson(SPUtils.userInfo, object : TypeToken<UserInfoBean>() {}.type)
        }
        LogUtils.e(userBean.toString())
        // Reply details win over the logged-in user. Each cursor is placed after the prefilled
        // text, or at 0 when the value is null.
        if (detailBean != null ) {
            etName.setText(detailBean?.userNickName?:"")
            etTel.setText(detailBean?.userMobile?:"")
            etName.setSelection(detailBean?.userNickName?.length?:0)
            etTel.setSelection(detailBean?.userMobile?.length?:0)
        } else if (userBean != null) {
            etName.setText(userBean?.nickName?:"")
            etTel.setText(userBean?.mobile?:"")
            etName.setSelection(userBean?.nickName?.length?:0)
            etTel.setSelection(userBean?.mobile?.length?:0)
        }
        // Caps the phone at 11 characters. For example, pasting 13 digits with the cursor at 13
        // keeps the first 11 and clamps the cursor to 11. The setText call re-enters this watcher
        // with length 11, which runs the branch below.
        etTel.addWatch {
            onChange { text, start, before, count ->
                val length = etTel.text?.length?:0
                if (length > 11) {
                    //截取
                    val selectionStart = Selection.getSelectionEnd(etTel.text)
                    val s = etTel.text.toString().substring(0, 11)
                    etTel.setText(s)
                    etTel.setSelection(
                        if (selectionStart > etTel.text?.length?:0) {
                            etTel.text?.length?:0
                        } else {
                            selectionStart
                        }
                    )
                    // Elvis binds tighter than !=, so the trimmed number is compared with the
                    // stored mobile, or with "" when there is no user.
                    if (s != userBean?.mobile?:"") {
                        tvGetCode.visible()
                        lCode.visible()
                    } else {
                        tvGetCode.gone()
                        lCode.gone()
                    }
                } else {
                    // The code row is hidden while the number is short and shown only at exactly
                    // 11 characters that differ from the stored mobile. Clearing or shortening the
                    // number therefore hides it again.
                    tvGetCode.gone()
                    lCode.gone()
                    if (length == 11) {
                        if (etTel.content() != userBean?.mobile?:"") {
                            tvGetCode.visible()
                            lCode.visible()
                        }
                    }
                }
            }
        }

        // Caps the memo at 120 characters, warns with a toast and keeps the cursor inside the
        // shortened text.
        etContent.addWatch {
            onChange { text, start, before, count ->
                if ((etContent.text?.length?:0) > 120) {
                    toast(UIUtils.getString(R.string.notice_limit_policy_ext_max))
                    //截取
                    val selectionStart = Selection.getSelectionEnd(etContent.text)
                    val s = etContent.text.toString().substring(0, 120)
                    etContent.setText(s)
                    etContent.setSelection(
                        if (selectionStart > etContent.text?.length?:0) {
                            etContent.text?.length?:0
                        } else {
                            selectionStart
                        }
                    )

                }

            }
        }

    }

    override fun createObserver() {
        mViewModel.apply {
            // Submit result: loading is hidden on both outcomes. On success a sticky
            // POLICY_SUBMIT_SUCCESS event lets a later subscriber still receive it after this
            // screen finishes.
            mPushWordResult.observe(this@ReplyOnlineSubmitActivity) {
                dismissLoading()
                this@ReplyOnlineSubmitActivity.onResult(it, { t ->
                    toast(
                        "提交成功"
                    )
                    EventBus.getDefault().postSticky(BaseEvent(EventCode.POLICY_SUBMIT_SUCCESS))
                    finish()
                }) { e ->
                    toast(e.message)
                }
            }
            // SMS result: only status "1" starts the countdown. Any other status or an error
            // re-enables the button that addListener disabled.
            mMessageResult.observe(this@ReplyOnlineSubmitActivity) {
                mViewModel.apply {
                    this@ReplyOnlineSubmitActivity.onResult(it, { t ->
                        toast(t.message)
                        if ("1" == t.status) {
                            timeCount.start()
                        } else {
                            tvGetCode.isClickable = true
                        }
                    }) { e ->
                        toast(e.message)
                        tvGetCode.isClickable = true
                    }
                }
            }
        }
    }

    override fun addListener() {
        // Checks the number format first. It then disables the button before the request, which
        // blocks repeat sends and also tells TimeCount.onTick to keep showing seconds.
        tvGetCode.click {
            val tel = etTel.content()
            if (!(tel.isPhone())) {
                toast(resources.getString(R.string.input_right_phone_txt))
            } else {
                UIUtils.hideInput(window.decorView)
                tvGetCode.isClickable = false
                mViewModel.sendMessage(tel, "login", "Y")
            }
        }

        llLeftBack.click {
            finish()
        }

        // Checks run in order: empty phone, empty name, phone format, then a code only while the
        // code row is visible. The first failure shows a toast and stops the submit.
        btnEnter.click {
            if (etTel.content().isEmpty()) {
                toast("手机号不能为空!")
                return@click
            }
            if (etName.content().isEmpty()) {
                toast("姓名不能为空!")
                return@click
            }
            if (!etTel.content().isPhone()) {
                toast("请输入正确的手机号!")
                return@click
            }
            if (lCode.visibility == View.VISIBLE && etCode.content().isEmpty()) {
                toast("验证码不能为空！")
                return@click
            }

            // Keys and values go to onlineWord as is. smscode is always sent and may be empty when
            // no code was required.
            val params = mutableMapOf<String, Any?>()
            params["type"] = type
            params["branchInnerCode"] = branchCode
            params["content"] = content
            params["isWillingPublish"] = isOpen
            params["phone"] = etTel.content()
            params["siteID"] = SPUtils.siteId
            params["title"] = title
            params["userName"] = etName.content()

            params["memo"] = etContent.content()
            params["smscode"] = etCode.content()

            detailBean?.let {
                params["id"] = it.ID.toString()
            }

            // Example: with three pictures of which two are local, "file" gets a two-element File
            // array and "oldFiles" gets a JSON array with one fileName/path entry. Each key is set
            // only when its group is non-empty.
            if (pics.isNotEmpty()) {
                val local = pics.filter { it.isLocalFile }
                val uri = pics.filter { !it.isLocalFile }

                if (local.isNotEmpty()) {
                    params["file"] = arrayOfNulls<File?>(local.size).run {
                        local.forEachIndexed { index, simpleQAImageBean ->
                            set(index, File(simpleQAImageBean.path))
                        }
                        this
                    }
                }
                if (uri.isNotEmpty()) {
                    params["oldFiles"] = arrayOfNulls<SimpleImageRequestBean?>(uri.size)
                        .run {
                            uri.forEachIndexed { index, simpleQAImageBean ->
                                set(
                                    index,
                                    SimpleImageRequestBean(
                                        fileName = simpleQAImageBean.fileName,
                                        path = simpleQAImageBean.path
                                    )
                                )
                            }
                            this
                        }.toJson()
                }
            }
            // Loading stays up until mPushWordResult delivers a result, where createObserver
            // dismisses it.
            LogUtils.e(params.toString())
            showLoading()
            mViewModel.onlineWord(params)
        }
    }

    /**
     * Filled from stored JSON in init. The phone watcher compares against its mobile to decide
     * whether a code is needed.
     */
    var userBean: UserInfoBean? = null

    /**
     * Drives the get-code button text. While the button is not clickable each tick shows the whole
     * seconds left, for example 59000 ms left gives "59s". Once the button has been made
     * clickable, a tick resets it through onFinish.
     */
    inner class TimeCount(
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            if (!tvGetCode.isClickable) {
                tvGetCode?.let {
                    it.text = (millisUntilFinished / 1000).toString() + "s"
                    it.isClickable = false
                }
            } else {
                onFinish()
            }
        }

        /**
         * Restores the get-code label and lets the user request another code.
         */
        override fun onFinish() {
            tvGetCode?.let {
                it.text = resources.getString(R.string.get_code_txt)
                it.isClickable = true
            }
        }
    }

    /**
     * Assigned in initView and started only from the SMS result observer.
     */
    lateinit var timeCount: TimeCount
}

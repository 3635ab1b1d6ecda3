/*
 * Lets the user change the bound phone number or email; the intent extra "type" picks which one,
 * and the rest of the screen follows that choice. When the screen opens it fills in the labels and
 * requests a captcha image. The captcha observer keeps the returned AuthCode and shows its decoded
 * image. The get-code click checks the input and, for phone numbers, sends the captcha answer
 * together with that AuthCode. The submit click then binds the account with the received code. The
 * clickable flag of tvGetCode is the shared lock: the click handler, the message observer and
 * TimeCount all read or write it.
 */
package cn.kf.newsclient.module.mine.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

import me.shouheng.utils.ktx.onDebouncedClick

import org.greenrobot.eventbus.EventBus

class ChangeMobileActivity : BaseVMActivity<LoginVModel>() {
    private val layoutId = R.layout.activity_mine_change_mobile
    override fun getLayoutId(): Int = layoutId
    lateinit var timeCount: TimeCount
    /**
     * Only the exact value "mobile" selects the phone flow; any other value, including the empty
     * default for a missing extra, selects the email flow.
     */
    private var loginType : String = ""
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .init()
        findViewById<ImageView>(R.id.ivRightSearch).invisible()
        // 60 s in total, ticking once per second; it is only started after a successful message
        // result.
        timeCount = TimeCount(60000, 1000)
        loginType = intent.getStringExtra("type")?:""//mobile:更换手机号，email:更换邮箱
        if("mobile" == loginType){
            setMobileLogin()
        }else{
            setEmailLogin()
        }
        // Asks for a captcha up front so that mTempAuthCode is usually set before the first send.
        mViewModel.authCode()
    }

    private fun setEmailLogin() {
        findViewById<TextView>(R.id.tvTypeTitle).text = "更换邮箱"
        findViewById<TextView>(R.id.tvTip).text = "更换邮箱后，下次可使用新邮箱登录。"
        findViewById<TextView>(R.id.tvCurrentTip).text = "当前邮箱为："
        findViewById<TextView>(R.id.tvCurrentContent).text = SPUtils.email
        findViewById<EditText>(R.id.etMobile).hint = "请输入新邮箱"
    }

    private fun setMobileLogin(){
        findViewById<TextView>(R.id.tvTypeTitle).text = "更换手机号"
        findViewById<TextView>(R.id.tvTip).text = "更换手机号后，下次可使用新手机号登录。"
        findViewById<TextView>(R.id.tvCurrentTip).text = "当前手机号为：+86"
        // Masking example: "13812345678" gives substring(0..2) "138" + "****" + substring(7)
        // "5678" = "138****5678"; a value that fails isPhone is shown unmasked.
        findViewById<TextView>(R.id.tvCurrentContent).text =
            if(SPUtils.mobile.isPhone()) SPUtils.mobile.substring(0..2) + "****" + SPUtils.mobile.substring(7) else SPUtils.mobile
        findViewById<EditText>(R.id.etMobile).hint = "请输入手机号码"
    }

    override fun createObserver() {
        mViewModel.apply {
            // Every result message is toasted; only status "1" posts the update event on the
            // default EventBus and closes the screen.
            mBindPhoneResult.observe(this@ChangeMobileActivity, {
                onResult(it, {
                    toast(it.message)
                    if ("1" == it.status) {
                        EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE_MOBILE))
                        finish()
                    }
                })
            })

            // On status "1" the countdown starts and keeps tvGetCode locked; a non-"1" status or
            // the error branch re-enables tvGetCode so the user can retry.
            mMessageResult.observe(this@ChangeMobileActivity, {
                onResult(it, {
                    toast(it.message)
                    if ("1" == it.status) {
                        timeCount.start()
                        findViewById<EditText>(R.id.etMobile).isEnabled = true
                        findViewById<EditText>(R.id.etMobile).isFocusable = true
                        findViewById<EditText>(R.id.etMobile).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.etMobile).requestFocus()
                    }else{
                        findViewById<TextView>(R.id.tvGetCode).isClickable = true
                    }
                }) {
                    toast(it.message)
                    findViewById<TextView>(R.id.tvGetCode).isClickable = true
                }
            })

            // Each response with data replaces the stored captcha and its image; a null data field
            // leaves the previous captcha in place.
            mAuthCode.observe(this@ChangeMobileActivity, { it ->
                onResult(
                    it,
                    {
                        it.data?.let {
                            mTempAuthCode = it
                            findViewById<ImageView>(R.id.ivGetCodeVerify).setImageBitmap(
                                base64ToBitmap(
                                    it.image
                                )
                            )
                        }
                    }
                )
            })
        }
    }

    /**
     * Holds the latest captcha; its encryptCode and expireTime go out with the typed captcha text
     * in sendMessage.
     */
    var mTempAuthCode : AuthCode? = null
    override fun addListener() {
        // Tapping the image fetches a fresh captcha, which replaces mTempAuthCode through the
        // mAuthCode observer.
        findViewById<ImageView>(R.id.ivGetCodeVerify).onDebouncedClick() {
            mViewModel.authCode()
        }

        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvGetCode),
            findViewById<TextView>(R.id.tvSubmit)
        ) { id ->
            when (id) {
                R.id.llLeftBack -> finish()
                R.id.tvGetCode -> {
                    val account = findViewById<EditText>(R.id.etMobile).content()
                    if(loginType == "mobile"){
                        if (!account.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        // The phone path needs a typed captcha answer before any SMS request.
                        if(findViewById<EditText>(R.id.etCodeVerify).getText().isEmpty()){
                            toast("请输入正确的验证码")
                            return@onClick
                        }
                        UIUtils.hideInput(window.decorView)
                        // If no captcha has arrived yet, this requests one and drops the current
                        // tap, so the user must tap again.
                        if (mTempAuthCode == null) {
                            mViewModel.authCode()
                            return@onClick
                        }
                        // Locking here comes before the request; TimeCount and the mMessageResult
                        // observer rely on this flag.
                        findViewById<TextView>(R.id.tvGetCode)?.isClickable = false //防止重复发送短信
                        mTempAuthCode?.let {
                            mViewModel.sendMessage(
                                account,
                                "bindMobile",
                                "N",
                                findViewById<EditText>(R.id.etCodeVerify).text.toString(),
                                it.encryptCode,
                                it.expireTime
                            )
                        }
                    }else{
                        // The email path needs no captcha and does not use mTempAuthCode.
                        if (!account.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        findViewById<TextView>(R.id.tvGetCode)?.isClickable = false //防止重复发送邮件
                        mViewModel.sendEmail(account, "bindEmail")
                    }
                }
                // Submit reads etCode, the code that was sent out, not etCodeVerify, the captcha
                // answer.
                R.id.tvSubmit -> {
                    val account = findViewById<EditText>(R.id.etMobile).content()
                    val code = findViewById<EditText>(R.id.etCode).content()
                    if(loginType == "mobile"){
                        if (!account.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        if (code.isNullOrEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        UIUtils.hideInput(window.decorView)
                        mViewModel.bindPhone(account, code)
                    }else{
                        if (!account.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        if (code.isNullOrEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        UIUtils.hideInput(window.decorView)
                        mViewModel.bindEmail(account, code)
                    }

                }
            }
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not a decodable image.
     */
    fun base64ToBitmap(base64String: String): Bitmap? {
        val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    /**
     * Inner class, so it can reach the activity's views and resources; the button text shows the
     * remaining seconds while the button stays locked.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // If tvGetCode was made clickable elsewhere, this resets the label through onFinish
            // instead of showing seconds.
            if (findViewById<TextView>(R.id.tvGetCode).isClickable) {
                onFinish()
            } else {
                (findViewById<TextView>(R.id.tvGetCode))?.let {
                    // Integer division truncates, so 59400 ms gives "59s".
                    it.text = (millisUntilFinished / 1000).toString() + "s"
                    it.isClickable = false
                }
            }
        }

        /**
         * Restores the get-code label and unlocks the button, which ends the lock set in the click
         * handler.
         */
        override fun onFinish() {
            (findViewById<TextView>(R.id.tvGetCode))?.let {
                it.text = resources.getString(R.string.get_code_txt)
                it.isClickable = true
            }
        }
    }
}

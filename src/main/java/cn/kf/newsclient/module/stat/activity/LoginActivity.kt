/*
 * Runs the login screen, which offers password login, SMS-code login, carrier one-key login
 * through PhoneNumberAuthHelper, and third-party login through UMShareAPI, all blocked until the
 * agreement box is ticked. initView starts in password mode, creates the 60-second TimeCount,
 * configures the share API, registers with EventBus and starts the auth SDK environment check;
 * addListener wires every button; createObserver reacts to the LoginVModel LiveData. Each login
 * path ends in a view-model call whose observer saves the user to SPUtils, calls reporterLogin and
 * getMemberInfo and posts USERINFO_UPDATE, and the mUserInfoResult observer then merges the stored
 * token and closes the screen. onResume fetches a fresh image captcha, which the SMS request
 * needs, and onDestroy stops the timer, detaches the auth listener and unregisters from EventBus.
 */
package cn.kf.newsclient.module.stat.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import androidx.lifecycle.Observer

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.alionekey.config.BaseUIConfig
import cn.kf.newsclient.module.mine.activity.ContentActivity
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CryptoUtil
import cn.kf.newsclient.util.DeviceUtils
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus

import com.ralnenor.lib_base.ext.tryToLong
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import me.shouheng.utils.ktx.onDebouncedClick

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Click handlers, SDK callbacks and LiveData observers share state only through the fields below:
 * the agreement flag, the login mode, the pending third-party identity and the last image captcha.
 */
class LoginActivity : BaseVMActivity<LoginVModel>() {
    //判断密码是否显示
    private var showPass = false
    /**
     * Written by the text watchers. isInputAccout and isInputPhone capture whether the other field
     * is non-empty at the moment the password or code changes, so editing that other field
     * afterwards does not update them.
     */
    var isInputAccout = false
    var isInputPass = false
    var isInputPhone = false
    var isInputCode = false
    /**
     * The last captcha returned by mAuthCode. Its encryptCode and expireTime travel with the typed
     * captcha into sendMessage, and while it is null the tvGetCode click returns without sending
     * anything.
     */
    var mTempAuthCode : AuthCode? = null
    /**
     * Countdown label for tvGetCode. initView creates it with 60000 ms in total and 1000 ms ticks,
     * and it is started only after a send-message response with status "1".
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(
        millisInFuture,
        countDownInterval
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // The countdown is shown only while tvGetCode is unclickable, and the tvGetCode click
            // makes it unclickable before the request is sent. If it becomes clickable again, the
            // label is reset here. Calling onFinish directly does not cancel the CountDownTimer,
            // so later ticks keep taking this branch.
            if (!findViewById<TextView>(R.id.tvGetCode).isClickable()) {
                findViewById<TextView>(R.id.tvGetCode)?.apply {
                    // Integer division truncates: 59999 ms left gives "59s", and 999 ms gives
                    // "0s".
                    text = "" + millisUntilFinished / 1000 + "s"
                    isClickable = false
                }
            } else {
                onFinish();
            }

        }

        /**
         * Restores the label and makes the button clickable again, so a new code can be requested.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.tvGetCode)?.apply {
                text = resources.getString(R.string.get_code_txt)
                isClickable = true
            }

        }
    }

    /**
     * State of the agreement check box, toggled by ivBtn. While it is false, one-key, social and
     * tvLogin clicks only hide the keyboard and show a toast.
     */
    private var isSelected = false
    /**
     * An empty value means password mode, and "PhoneNum" means SMS-code mode. The tvLogin click
     * branches only on whether this value is empty.
     */
    private var authType = ""
    private var isQuickLogin = true
    /**
     * The platform fields are set just before getPlatformInfo, and uid and unionid are filled in
     * by umAuthListener.onComplete. All four are passed to BindActivity when the social bind goes
     * to its second block.
     */
    var platformType = ""
    var platClientID = ""
    var uid = ""
    var unionid = ""
    /**
     * Assigned in initView. onDestroy cancels it unconditionally, so initView must have run before
     * the activity is destroyed.
     */
    lateinit var timeCount: TimeCount
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        // Each tap flips isSelected and swaps the check box image to match.
        findViewById<ImageView>(R.id.ivBtn).setOnClickListener {
            //切换协议勾选状态
            if (isSelected) {
                findViewById<ImageView>(R.id.ivBtn).setImageResource(R.mipmap.a12)

                isSelected = false
            } else {
                findViewById<ImageView>(R.id.ivBtn).setImageResource(R.mipmap.btn_pre)

                isSelected = true
            }
        }
        // The screen opens in password mode: authType is empty, so tvLogin takes the password
        // branch until lPhoneLogin is tapped.
        setMobileLogin()
        // 60000 ms total with 1000 ms ticks gives a countdown of about 60 labelled steps.
        timeCount = TimeCount(60000, 1000)
        findViewById<EditText>(R.id.etMobile).setEnabled(true)
        findViewById<EditText>(R.id.etMobile).setFocusable(true)
        findViewById<EditText>(R.id.etMobile).setFocusableInTouchMode(true)
        findViewById<EditText>(R.id.etMobile).requestFocus()
        // mShareAPI must be assigned here before any social button is tapped. The config that
        // requires auth when getting user info is applied before the first getPlatformInfo call.
        mShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        // Registration lets onMessageEvent receive bind events and is undone in onDestroy.
        registerEBus(this)
        // aliSdkInit must run first, because it creates mPhoneNumberAuthHelper, which
        // BaseUIConfig.init receives on the next line.
        aliSdkInit()
        mUIConfig = BaseUIConfig.init(this,mPhoneNumberAuthHelper)
    }

    /**
     * Creates the auth helper with mCheckListener, sets the SDK key from Constant and starts the
     * environment check. The reply arrives later on that listener: a failure sets sdkAvailable to
     * false, so txtOneKey stops trying, and success code 600024 starts a 5000 ms pre-fetch.
     */
    fun aliSdkInit(){
        mCheckListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                try {
                    LogUtils.e("onTokenSuccess $s")
                    // Only this code starts the pre-fetch, and other success codes are only
                    // logged. Parsing errors are caught, so the callback never throws.
                    if ("600024" == TokenRet.fromJson(s).getCode()) {
                        accelerateLoginPage(5000)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                // The flag is cleared before parsing, so even an unparsable reply disables one-key
                // login. In that case errorTokenRet stays null and txtOneKey shows no message.
                sdkAvailable = false
                try {
                    errorTokenRet = TokenRet.fromJson(s)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                LogUtils.e("checkEnvAvailable $s")
            }
        }
        // The listener passed here handles the environment check. getLoginToken later replaces it
        // with setAuthListener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mCheckListener)
        mPhoneNumberAuthHelper?.reporter?.setLoggerEnable(true)
        mPhoneNumberAuthHelper?.setAuthSDKInfo(Constant.ALI_AUTH_SECRET)
        mPhoneNumberAuthHelper?.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
    }

    /**
     * 为加速后续获取登录token，可以在调用一键登录token之前进行预登录。
     * @param timeout 预登录超时时间
     */
    fun accelerateLoginPage(timeout: Int) {
        // The pre-fetch result is only logged, and no other code waits for it.
        mPhoneNumberAuthHelper?.accelerateLoginPage(timeout, object : PreLoginResultListener {
            override fun onTokenSuccess(s: String) {
                LogUtils.e("预取号成功: $s")
            }

            override fun onTokenFailed(s: String, s1: String) {
                LogUtils.e("预取号失败: $s1")
            }
        })
    }

    /**
     * mPhoneNumberAuthHelper stays null until aliSdkInit, so every call on it uses ?. mUIConfig
     * must be set before getLoginToken, because that method dereferences it with !!.
     */
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mTokenResultListener: TokenResultListener? = null
    private var mCheckListener: TokenResultListener? = null
    private var mUIConfig: BaseUIConfig? = null

    //切换到快捷登录
    private fun setQuickLogin() {
        // Shows the SMS-code layout and sets authType to "PhoneNum", so tvLogin routes to
        // phoneLogin. The button starts enabled whatever is in the fields.
        findViewById<TextView>(R.id.tvLogin).setClickable(true)
        findViewById<TextView>(R.id.tvLogin).setBackgroundResource(R.drawable.corner_login_btn_select_bg)

        findViewById<LinearLayout>(R.id.mobileLoginLayout).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.accountLoginLayout).setVisibility(View.GONE)
        authType = "PhoneNum"
        findViewById<TextView>(R.id.tvLogin).setText("快速登录")
        findViewById<TextView>(R.id.txtLoginMobile).textColor(R.color.color_d7000f)
        findViewById<TextView>(R.id.txtLoginMobile).size(R.dimen.txt_16)
        findViewById<TextView>(R.id.txtPassLogin).textColor(R.color.black)
        findViewById<TextView>(R.id.txtPassLogin).size(R.dimen.txt_16)
        findViewById<RelativeLayout>(R.id.lPassNotice).gone()
        isQuickLogin = true
        findViewById<TextView>(R.id.tvQuickLoginTip).visible()
        // The watcher enables tvLogin when the code and etMobile are both non-empty as the code
        // changes, and disables it whenever the code becomes empty. The click handler still checks
        // the phone format and the code.
        findViewById<EditText>(R.id.etCode).addWatch {
            onAfter {
                if (it.isNotEmpty()) {
                    isInputCode=true
                    // etMobile is read only when the code changes, so clearing the phone
                    // afterwards leaves the button enabled. The isPhone check in the click handler
                    // catches that case.
                    isInputPhone = findViewById<EditText>(R.id.etMobile).text.isNotEmpty()
                    if (isInputPhone) {
                        findViewById<TextView>(R.id.tvLogin).setClickable(true)
                        findViewById<TextView>(R.id.tvLogin).setBackgroundResource(R.drawable.corner_login_btn_select_bg)

                    }

                } else {
                    isInputCode=false
                    findViewById<TextView>(R.id.tvLogin).setClickable(false)
                    findViewById<TextView>(R.id.tvLogin).setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)

                }
            }
        }
    }

    //切换到账号登录
    private fun setMobileLogin() {
        // Shows the password layout, sets authType to empty and re-enables tvLogin. The button
        // stays enabled until the password watcher sees an empty password.
        findViewById<TextView>(R.id.tvLogin).setClickable(true)
        findViewById<TextView>(R.id.tvLogin).setBackgroundResource(R.drawable.corner_login_btn_select_bg)

        findViewById<LinearLayout>(R.id.mobileLoginLayout).setVisibility(View.GONE)

        findViewById<LinearLayout>(R.id.accountLoginLayout).setVisibility(View.VISIBLE)
        authType = ""
        findViewById<TextView>(R.id.tvLogin).setText("立即登录")
        isQuickLogin = false
        findViewById<TextView>(R.id.tvQuickLoginTip).gone()
        findViewById<RelativeLayout>(R.id.lPassNotice).visible()
        // The user name field takes a phone number, and the tvLogin click rejects any value that
        // fails isPhone.
        findViewById<EditText>(R.id.etUserName).setHint("输入手机号登录")
        findViewById<TextView>(R.id.txtLoginMobile).textColor(R.color.black)
        findViewById<TextView>(R.id.txtLoginMobile).size(R.dimen.txt_16)
        findViewById<TextView>(R.id.txtPassLogin).textColor(R.color.color_d7000f)
        findViewById<TextView>(R.id.txtPassLogin).size(R.dimen.txt_16)
        // Same logic as the etCode watcher, with etPassword driving the check and etUserName
        // checked only when the password changes.
        findViewById<EditText>(R.id.etPassword).addWatch {
            onAfter {
                if (it.isNotEmpty()) {
                    isInputPass=true
                    isInputAccout = findViewById<EditText>(R.id.etUserName).text.isNotEmpty()
                    if(isInputAccout) {
                        findViewById<TextView>(R.id.tvLogin).setClickable(true)
                        findViewById<TextView>(R.id.tvLogin)
                            .setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                } else {
                    isInputPass=false
                    findViewById<TextView>(R.id.tvLogin).setClickable(false)
                    findViewById<TextView>(R.id.tvLogin).setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)
                }
            }
        }
    }

    /**
     * Delivered on the main thread. The screen closes when USERINFO_BIND_THIRD_SUCCESS is posted,
     * and every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.USERINFO_BIND_THIRD_SUCCESS -> {
                finish()
            }
        }
    }

    override fun createObserver() {
        // The phone and password results are handled the same way. The first block saves the
        // serialized user, saves mobile and email with null stored as "", and records lastPhone,
        // then starts reporterLogin and getMemberInfo. The screen closes only when mUserInfoResult
        // returns.
        mViewModel.mPhoneLoginResult.observe(this, Observer { result ->
            dismissLoading()
            mViewModel.apply {
                onResult(result) {
                    SPUtils.userInfo = Gson().toJson(it)
                    SPUtils.mobile = it.mobile ?: ""
                    SPUtils.email = it.email ?: ""
                    // lastPhone is read from etUserName even for the SMS-code result, so it holds
                    // whatever text is in the password form's field.
                    SPUtils.lastPhone = findViewById<EditText>(R.id.etUserName).text.toString()

                   mViewModel.reporterLogin()
                    mViewModel.getMemberInfo()
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                }
            }
        })
        mViewModel.mLoginResult.observe(this, Observer { result ->
            dismissLoading()
            mViewModel.apply {
                onResult(result) {
                    SPUtils.userInfo = Gson().toJson(it)
                    SPUtils.mobile = it.mobile ?: ""
                    SPUtils.email = it.email ?: ""
                    SPUtils.lastPhone = findViewById<EditText>(R.id.etUserName).text.toString()
                    mViewModel.reporterLogin()
                    mViewModel.getMemberInfo()
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                }
            }

        })
        // One-key login has no typed number, so lastPhone is left unchanged. Everything else
        // matches the other two login observers.
        mViewModel.mOneKeyLoginResult.observe(this, Observer { result ->
            dismissLoading()
            mViewModel.apply {
                onResult(result) {
                    SPUtils.userInfo = Gson().toJson(it)
                    SPUtils.mobile = it.mobile ?: ""
                    SPUtils.email = it.email ?: ""
                    mViewModel.reporterLogin()
                    mViewModel.getMemberInfo()
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                }
            }

        })
        // No dismissLoading here, because the code request never shows the loading view. Status
        // "1" starts the countdown and leaves tvGetCode unclickable, so the ticks show seconds.
        // Any other status, or the second block, makes it clickable again so the user can retry.
        mViewModel.mMessageResult.observe(this, Observer { result ->
            mViewModel.apply {
                onResult(result, {
                    toast(it.message)
                    if ("1" == it.status) {
                        timeCount.start()
                        findViewById<EditText>(R.id.etMobile).setEnabled(true)
                        findViewById<EditText>(R.id.etMobile).setFocusable(true)
                        findViewById<EditText>(R.id.etMobile).setFocusableInTouchMode(true)
                        findViewById<EditText>(R.id.etMobile).requestFocus()
                    } else {
                        findViewById<TextView>(R.id.tvGetCode).setClickable(true)
                    }
                }) {
                    toast(it.message)
                    findViewById<TextView>(R.id.tvGetCode).setClickable(true)
                }
            }
        })
        // In the first block the bind succeeds and continues like a login. The second block opens
        // BindActivity with the platform identity that was captured when the social button was
        // tapped.
        mViewModel.mSocialBindResult.observe(this, Observer { result ->
            onResult(result, {
                SPUtils.userInfo = Gson().toJson(it)
                mViewModel.reporterLogin()
                mViewModel.getMemberInfo()

                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
            }, {
                startActivity(
                    Intent(this, BindActivity::class.java).putExtras(
                        arrayOf(
                            "platformType" to platformType,
                            "platClientID" to platClientID,
                            "uid" to uid,
                            "unionid" to unionid
                        ).toBundle()
                    )
                )

            })

        })
        // Saves the reporter token and its expiry. The expiry text is converted with tryToLong.
        mViewModel.mReporterData.observe(this, Observer { result ->
            mViewModel.apply {
                onResult(result) {
                    LogUtils.e("tester + reporter")
                    SPUtils.updateReporterUserInfoToken(it.token)
                    SPUtils.updateReporterUserTokenExpireTime(it.tokenExpire.tryToLong())

                }
            }
        })
        // When a user is stored, the access_token and userID from the stored login response
        // overwrite the fetched bean's fields (only when those stored values are non-empty) before
        // it is saved back. The screen then closes even if nothing was stored. The second block
        // only shows a toast.
        mViewModel.mUserInfoResult.observe(this, Observer { result ->
            onResult(result, {
                if (!SPUtils.userInfo.isNullOrEmpty()){
                    val bean=Gson().fromJson<UserInfoBean>(SPUtils.userInfo, UserInfoBean::class.java)
                    val token=bean.access_token
                    val userId=bean.userID
                    if (!token.isNullOrEmpty()){
                        it.access_token=token
                    }
                    if (!userId.isNullOrEmpty()){
                        it.userID=userId
                    }
                    SPUtils.userInfo =Gson().toJson(it)
                    LogUtils.e("userInfo updated")

                }
                finish()
            }, {
               toast("登录失败！")
            })

        })
        // Keeps the captcha for sendMessage and shows its Base64 image. When data is null, the
        // previous captcha and image stay in place.
        mViewModel.mAuthCode.observe(this, Observer { result ->
            mViewModel.apply {
                onResult(result) {
                    val authCode=it.data
                    authCode?.apply {
                        mTempAuthCode=authCode
                        findViewById<ImageView>(R.id.ivGetCodeVerify).apply {
                            setImageBitmap(base64ToBitmap(authCode.image))
                        }

                    }

                }
            }
        })
    }

    /**
     * 拉起一键登录授权页并获取token
     */
    fun getLoginToken(timeout: Int) {
        //启动前需要设置界面配置
        mUIConfig!!.configAuthPage()

        // A new listener is built on each call and replaces mCheckListener as the helper's auth
        // listener.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                // Loading is shown right after getLoginToken, so every callback dismisses it
                // first.
                dismissLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    if ("600001" == tokenRet.getCode()) {
                        //授权通过，唤起一键登录页成功
                        LogUtils.e("唤起授权页成功：$s")
                    }
                    // The token goes to oneKeyLogin, whose result arrives on mOneKeyLoginResult.
                    // The login page is then closed and the listener removed, so no further
                    // callbacks reach this object. Codes other than this one and 600001 only
                    // dismiss loading.
                    if ("600000" == tokenRet.getCode()) {
                        LogUtils.e("获取token成功")

                        var token = tokenRet.getToken()
                        mViewModel.oneKeyLogin(token)
                        mPhoneNumberAuthHelper?.quitLoginPage()
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Only the page is closed and the error saved, and sdkAvailable is left unchanged, so
            // the next txtOneKey tap tries again.
            override fun onTokenFailed(s: String) {
                dismissLoading()
                LogUtils.e("获取token失败：$s")
                try {
                    errorTokenRet = TokenRet.fromJson(s)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mPhoneNumberAuthHelper?.quitLoginPage()
                mPhoneNumberAuthHelper?.setAuthListener(null)
            }
        }
        // The listener must be attached before getLoginToken so that the callbacks land in it.
        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
        mPhoneNumberAuthHelper?.getLoginToken(this, timeout)
        showLoading()
    }

    /**
     * Starts true, so a txtOneKey tap before the environment check replies still tries
     * getLoginToken.
     */
    private var sdkAvailable: Boolean = true

    /**
     * Read only when sdkAvailable is false, to show the SDK message in a toast.
     */
    var errorTokenRet: TokenRet? = null
    private lateinit var mShareAPI: UMShareAPI
    override fun addListener() {
        // Tapping the captcha image requests a new one, and the debounce drops rapid repeat taps.
        findViewById<ImageView>(R.id.ivGetCodeVerify).onDebouncedClick{
            mViewModel.authCode()
        }
        //一键登录
        findViewById<TextView>(R.id.txtOneKey).click {
            if (!isSelected) {
                UIUtils.hideInput(window.decorView)
                toast("请阅读并勾选页面底部协议")
                return@click
            }

            // When the SDK is unavailable, the listener is detached and any page is closed. A
            // toast appears only when the error reply was parsed.
            if (sdkAvailable) {
                getLoginToken(5000)
            } else {
                mPhoneNumberAuthHelper?.setAuthListener(null)
                mPhoneNumberAuthHelper?.quitLoginPage()
                if (errorTokenRet != null) {
                    toast("无法使用一键登录->" + errorTokenRet!!.getMsg())
                }
            }
        }
        // All of these views share one handler, which dispatches on the clicked view's id.
        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvForgetPassword),//忘记密码
            findViewById<TextView>(R.id.txtRegister),//新用户注册
            findViewById<ImageView>(R.id.ivShowPassword),//是否可见密码
            findViewById<TextView>(R.id.tvRegisterProtocol),//服务协议
            findViewById<TextView>(R.id.tvPricacyProtocol),//隐私政策
            findViewById<TextView>(R.id.tvLogin),//登录
            findViewById<TextView>(R.id.tvGetCode),//获取验证码
            findViewById<TextView>(R.id.txtWx),
            findViewById<TextView>(R.id.txtQQ),
            findViewById<TextView>(R.id.txtSina),
            findViewById<LinearLayout>(R.id.lPhoneLogin),
            findViewById<LinearLayout>(R.id.lPassLogin),
        ) {
            when (it) {
                R.id.ivShowPassword -> {//是否可见密码
                    // Toggles between visible and hidden password input and swaps the eye icon to
                    // match.
                    showPass = !showPass
                    if (showPass) {
                        findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.mipmap.ico_login_pass_show)
                        findViewById<EditText>(R.id.etPassword).inputType =
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.mipmap.ico_login_pass_hide)
                        findViewById<EditText>(R.id.etPassword).inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    //光标移到末尾
                    if (findViewById<EditText>(R.id.etPassword).text.toString().isNotEmpty()) {
                        // A selection index equal to the length puts the caret after the last
                        // character: 6 characters gives index 6.
                        findViewById<EditText>(R.id.etPassword)
                            .setSelection(findViewById<EditText>(R.id.etPassword).text.toString().length)
                    }
                }

                // Hides the keyboard before the layouts swap and authType changes.
                R.id.lPassLogin -> {//密码登录
                    UIUtils.hideInput(window.decorView)
                    setMobileLogin()
                }

                R.id.lPhoneLogin -> {//手机号登录
                    UIUtils.hideInput(window.decorView)
                    setQuickLogin()
                }

                R.id.llLeftBack -> {
                    finish()
                }

                R.id.txtSina -> {//微博登录
                    if (!isSelected) {
                        UIUtils.hideInput(window.decorView)
                        toast("请阅读并勾选页面底部协议")
                        return@onClick
                    }
                    // The platform fields are set before getPlatformInfo, because onComplete and
                    // the BindActivity fallback both read them.
                    platformType = "Weibo"
                    platClientID = Constant.SINA_APPID
                    mShareAPI.getPlatformInfo(this, ShareMedia.SINA.toUmeng(), umAuthListener)

                }

                R.id.txtWx -> {//微信登录
                    if (!isSelected) {
                        UIUtils.hideInput(window.decorView)
                        toast("请阅读并勾选页面底部协议")
                        return@onClick
                    }
                    val api = WXAPIFactory.createWXAPI(this, Constant.WX_APPID)
                    // A missing WeChat client only shows a toast, and the flow continues to
                    // getPlatformInfo. The QQ branch, by contrast, stops.
                    if (!api.isWXAppInstalled) {
                        toast(resources.getString(R.string.login_uninstall_wx_client))
                    }
                    platformType = "Wechat"
                    platClientID = Constant.WX_APPID
                    mShareAPI.getPlatformInfo(this, ShareMedia.WEIXIN.toUmeng(), umAuthListener)

                }

                R.id.txtQQ -> {//QQ登录
                    if (!isSelected) {
                        UIUtils.hideInput(window.decorView)
                        toast("请阅读并勾选页面底部协议")
                        return@onClick
                    } else {
                        // QQ login stops here when no QQ client is available.
                        if (!PackageUtil.isQQClientAvailable(this)) {
                            toast(resources.getString(R.string.share_uninstall_qq_client))
                            return@onClick
                        }
                        platformType = "QQ"
                        platClientID = Constant.QQ_APPID
                        mShareAPI.getPlatformInfo(this, ShareMedia.QQ.toUmeng(), umAuthListener)
                    }
                }

                R.id.txtRegister -> {//注册
                    startActivity(Intent(this, RegisterActivity::class.java))
                }

                R.id.tvRegisterProtocol -> {//服务协议
                    // ContentActivity opens only when the stored URL is non-empty. An empty value
                    // shows a toast instead.
                    if(SPUtils.userAgreement.length>0) {
                        startActivity(
                            Intent(this, ContentActivity::class.java).putExtras(
                                arrayOf(
                                    "url" to SPUtils.userAgreement
                                ).toBundle()
                            )
                        )
                    }else{
                        toast("协议地址获取失败！")
                    }
                }

                R.id.tvPricacyProtocol -> {//隐私政策
                    if(SPUtils.privacyPolicy.length>0) {
                        startActivity(
                            Intent(this, ContentActivity::class.java).putExtras(
                                arrayOf(
                                    "url" to SPUtils.privacyPolicy
                                ).toBundle()
                            )
                        )
                    }else{
                        toast("政策地址获取失败！")
                    }
                }

                // Always opens password retrieval with type "mobile".
                R.id.tvForgetPassword -> {//忘记密码
                    startActivity(
                        Intent(this, RetrievePasswordActivity::class.java).putExtras(
                            arrayOf(
                                "type" to "mobile"
                            ).toBundle()
                        )
                    )
                }

                R.id.tvLogin -> {//用户名、密码登录
                    if (!isSelected) {
                        UIUtils.hideInput(window.decorView)
                        toast("请阅读并勾选页面底部协议")
                        return@onClick
                    }
                    val userName = findViewById<EditText>(R.id.etUserName).content()
                    val password = findViewById<EditText>(R.id.etPassword).content()
                    val code = findViewById<EditText>(R.id.etCode).content()
                    // authType decides the path: empty uses user name and password, and anything
                    // else uses mobile and SMS code.
                    if (authType.isEmpty()) {

                        if (!userName.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        if (password.isNullOrEmpty()) {
                            toast(resources.getString(R.string.input_pwd_txt))
                            return@onClick
                        }
                        UIUtils.hideInput(window.decorView)
                        showLoading()
                        // The key and IV come from the JSON in SPUtils.encroptInfo. The password
                        // is encrypted with CryptoUtil, then trimmed and sent, and the result
                        // arrives on mLoginResult.
                        val encryptEntity =
                            Gson().fromJson(SPUtils.encroptInfo, EncroptEntity::class.java)
                        val encroptPass = CryptoUtil.encrypt(
                            password,
                            encryptEntity.memberKey,
                            encryptEntity.memberIv
                        )
                        mViewModel.normalLogin(userName, encroptPass.trim(), true)
                    } else {
                        //手机号登录
                        val etMobile = findViewById<EditText>(R.id.etMobile).content()
                        val code = findViewById<EditText>(R.id.etCode).content()
                        if (!etMobile.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        if (code.isNullOrEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        UIUtils.hideInput(window.decorView)
                        showLoading()
                        // The result arrives on mPhoneLoginResult.
                        mViewModel.phoneLogin(etMobile, code)
                    }
                }

                // A code is requested only with a valid phone, a typed captcha and a stored
                // mTempAuthCode. tvGetCode becomes unclickable before the request, which blocks
                // repeat taps and lets TimeCount show the seconds.
                R.id.tvGetCode -> {
                    val phone = findViewById<EditText>(R.id.etMobile).content()
                    if (!phone.isPhone()) {
                        toast(resources.getString(R.string.input_right_phone_txt))
                        return@onClick
                    }
                    if(findViewById<EditText>(R.id.etCodeVerify).text.isEmpty()){
                        toast("请输入正确的验证码")
                        return@onClick
                    }
                    UIUtils.hideInput(window.decorView)
                    val authCode=mTempAuthCode ?: return@onClick
                    findViewById<TextView>(R.id.tvGetCode).setClickable(false)
                    // The typed captcha is sent together with the encryptCode and expireTime from
                    // the same captcha response, so the captcha shown on screen and the stored
                    // captcha must match.
                    mViewModel.sendMessage(
                        phone,
                        "login",
                        "N",
                        findViewById<EditText>(R.id.etCodeVerify).text.toString(),
                        authCode.encryptCode,
                        authCode.expireTime
                    )
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        //获取随机码
        mViewModel.authCode()
    }
    override fun onDestroy() {
        super.onDestroy()
        // The order covers each resource set up in initView and getLoginToken: the timer is
        // stopped, the auth listener detached, any login page closed and EventBus unregistered.
        timeCount.cancel();
        mPhoneNumberAuthHelper?.setAuthListener(null)
        mPhoneNumberAuthHelper?.quitLoginPage()
        unRegisterEBus(this)
    }

    /**
     * Receives the result of getPlatformInfo for WeChat, QQ and Weibo. Completion starts
     * socialBind. An error is only logged, and a cancel closes the screen.
     */
    private val umAuthListener = object : UMAuthListener {
        override fun onStart(arg0: SHARE_MEDIA) {}
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
            Log.e("onComplete", "==onComplete")
            // A key missing from the map becomes the text "null", not an empty string, because
            // null.toString() returns "null".
            uid = data.get("uid").toString()
            unionid = data.get("unionid").toString()
            // Sends the device id, the platform code and client id chosen on click, uid as platUID
            // and unionid as publicPlatUID, "Report" as noBindTactics and the stored siteID. The
            // other fields are empty, and the result arrives on mSocialBindResult.
            val params = hashMapOf<String, String>(
                "authCode" to "",
                "bindUserInfo" to "",
                "clientId" to DeviceUtils.getUniqueId(this@LoginActivity),
                "customUserInfo" to "",
                "noBindTactics" to "Report",
                "platClientID" to platClientID,
                "platCode" to platformType,
                "platUID" to uid,
                "platUserInfo" to "",
                "publicPlatUID" to unionid,
                "siteID" to SPUtils.siteId,
                "userName" to ""
            )
            mViewModel.socialBind(params)

        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            Log.e("error", t.message ?: "")
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI so that its callbacks, including umAuthListener, can
        // fire after returning from the platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Decodes with Base64.DEFAULT and builds a bitmap from all the bytes. decodeByteArray returns
     * null when the bytes are not an image, and the ImageView then shows nothing.
     */
    fun base64ToBitmap(base64String: String?): Bitmap? {
        val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    fun loginReporter() {}

}

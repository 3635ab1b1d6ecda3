/*
 * Binds a phone number to an account after third-party sign-in, using a graphic captcha, an SMS
 * code and a social-bind request. initView reads the platform identifiers from the intent and
 * requests the first captcha, whose token createObserver keeps in mTempAuthCode. tvGetCode sends
 * that token with the phone number and typed captcha to request an SMS code, and a successful
 * reply starts a 60-second countdown. tvRegister then sends the bind request. On success the
 * returned user info is saved, member info is fetched, merged with the stored token and user ID,
 * saved again, and the screen closes.
 */
package cn.kf.newsclient.module.stat.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.util.Base64

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.DeviceUtils
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_bind.*

import me.shouheng.utils.ktx.onDebouncedClick

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 *@describe 第三方登陆后绑定手机号
 */
class BindActivity : BaseVMActivity<LoginVModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind
    }

    /**
     * Lateinit and assigned in initView, so an SMS result that arrives before initView runs would
     * throw UninitializedPropertyAccessException at timeCount.start().
     */
    private lateinit var timeCount: TimeCount
    /**
     * These two flags track whether each field holds text; the watchers make tvRegister clickable
     * only while both are true.
     */
    var isInputPhone = false
    var isInputCode = false
    /**
     * Filled from the trimmed field text when tvRegister is clicked, and then used to build the
     * bind parameters.
     */
    private var userName: String = ""
    private var authCode:String =""
    /**
     * These platform values are copied from intent extras in initView and become "" when an extra
     * is missing.
     */
    private var platformType = ""
    private var platClientID = ""
    private var uid = ""
    private var unionid = ""

    override fun createObserver() {
        // Status "1" means the code was sent: the countdown starts and the phone field is
        // refocused. Any other status, or a failed request, makes tvGetCode clickable again so the
        // user can retry.
        mViewModel.mMessageResult.observe(this, {
            mViewModel.onResult(it, {
                toast(it.message)
                if ("1" == it.status) {
                    timeCount.start()
                    etMobile.isEnabled = true
                    etMobile.isFocusable = true
                    etMobile.isFocusableInTouchMode = true
                    etMobile.requestFocus()
                } else {
                    tvGetCode.isClickable = true
                }
            }) {
                toast(it.message)
                tvGetCode.isClickable = true
            }
        })

        //绑定到本地账户
        mViewModel.mSocialBindResult.observe(this, {
            // The bind response is stored as user info first, so the mUserInfoResult observer can
            // read its token and ID when getMemberInfo returns.
            mViewModel.onResult(it) {
                SPUtils.setUserInfo(Gson().toJson(it))
                mViewModel.getMemberInfo()
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_BIND_THIRD_SUCCESS))
            }
        })

        //获取用户信息
        mViewModel.mUserInfoResult.observe(this, {
            // Stored info is rewritten only if some already exists. Either way the screen finishes
            // after a successful fetch.
            onResult(it, { data ->
                if (!SPUtils.getUserInfo().isNullOrEmpty()) {
                    // 保留本地已保存的 token 和用户 ID
                    val bean = Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)
                    val accessToken = bean.access_token
                    val userID = bean.userID
                    // The fetched token or ID is replaced only by a non-empty stored value;
                    // otherwise the fetched value is kept.
                    if (!accessToken.isNullOrEmpty()) {
                        data.access_token = accessToken
                    }
                    if (!userID.isNullOrEmpty()) {
                        data.userID = userID
                    }
                    SPUtils.setUserInfo(Gson().toJson(data))
                }
                finish()
            }, { data ->
                toast("绑定失败！")
            }
            )
        })

        //图形验证码
        mViewModel.mAuthCode.observe(this, {
            // Keeps the captcha so tvGetCode can send its encryptCode and expireTime. If data is
            // null, the previous captcha and image stay in place.
            mViewModel.onResult(it) {
                val bean = it.data
                if (bean != null) {
                    mTempAuthCode = bean
                    ivGetCodeVerify.setImageBitmap(base64ToBitmap(bean.image))
                }
            }
        })
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(statusBar)
            .statusBarDarkFont(true, 0.2f)
            .init()

        etMobile.isEnabled = true
        etMobile.isFocusable = true
        etMobile.isFocusableInTouchMode = true
        etMobile.requestFocus()

        // A 60000 ms run with 1000 ms ticks, so the label counts down from about "59s".
        timeCount = TimeCount(60000, 1000)


        platformType = intent.getStringExtra("platformType") ?: ""
        platClientID = intent.getStringExtra("platClientID") ?: ""
        uid = intent.getStringExtra("uid") ?: ""
        unionid = intent.getStringExtra("unionid") ?: ""

        // Example: the phone field has text and the code field is empty, so the button stays
        // disabled. Typing one code digit sets isInputCode, sees isInputPhone and enables the
        // button.
        etMobile.addWatch {
            onAfter {
                if (it.isNotEmpty()) {
                    isInputPhone = true
                    if (isInputCode) {
                        tvRegister.isClickable = true
                        tvRegister.setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                } else {
                    isInputPhone = false
                    tvRegister.isClickable = false
                    tvRegister.setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)

                }
            }
        }

        etCode.addWatch {
            onAfter {
                if (it.isNotEmpty()) {
                    isInputCode = true
                    if (isInputPhone) {
                        tvRegister.isClickable = true
                        tvRegister.setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                } else {
                    isInputCode = false
                    tvRegister.isClickable = false
                    tvRegister.setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)
                }
            }
        }

        // Loads the first captcha image so a token is ready before an SMS code can be requested.
        mViewModel.authCode()

    }


    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(
        millisInFuture, countDownInterval
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // tvGetCode is made unclickable just before the SMS request. While it stays that way
            // each tick shows whole seconds left, for example 42500 / 1000 shows "42s".
            if (!tvGetCode.isClickable) {
                tvGetCode?.let {
                    it.text = "${(millisUntilFinished / 1000)}s"
                    it.isClickable = false
                }
            } else {
                // If the button became clickable again, for example after a failed send, the label
                // is reset rather than counting down.
                onFinish()
            }
        }

        override fun onFinish() {
            tvGetCode?.let {
                it.text = resources.getString(R.string.get_code_txt)
                it.isClickable = true
            }
        }
    }

    override fun addListener() {
        // Tapping the captcha image fetches a new one, and the observer replaces both the image
        // and mTempAuthCode.
        ivGetCodeVerify.onDebouncedClick {
            mViewModel.authCode()
        }
        llLeftBack.click {
            finish()
        }

        // The checks run in order: phone format, then a non-empty captcha, then a loaded captcha
        // token. If no token has arrived yet, nothing is sent and no message is shown.
        tvGetCode.click {
            val phone = etMobile.content()
                if (phone.isPhone()) {
                    //获取验证码
                    if (etCodeVerify.text.isNullOrEmpty()) {
                        toast("请输入正确的验证码")
                        return@click
                    }
                    UIUtils.hideInput(window.decorView)
                    val bean = mTempAuthCode
                    if (bean != null) {
                        // The button is disabled before sending so repeated taps cannot fire
                        // duplicate requests; the message observer re-enables it on failure.
                        tvGetCode.isClickable = false
                        mViewModel.sendMessage(phone, "login", "N", etCodeVerify.text.toString(), bean.encryptCode, bean.expireTime)
                    }

                } else {
                    toast(resources.getString(R.string.input_right_phone_txt))
                }

        }


        // The watchers only test for non-empty text, so a code made only of spaces enables the
        // button but fails the trimmed check here.
        tvRegister.click {
            userName = etMobile.text.toString().trim()
            authCode = etCode.text.toString().trim()

            if (!userName.isPhone()) {
                toast("请输入正确手机号")
            } else if (authCode.isEmpty()) {
                toast(resources.getString(R.string.input_code_txt))
            } else {
                // If put throws, the exception is only printed and the JSON keeps whatever was
                // added before it.
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("userName", userName)
                    jsonObject.put("authCode", authCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                // The bind request sends empty customUserInfo and platUserInfo, and uses
                // "bindExistUser" as the noBindTactics value.
                val params = hashMapOf(
                    "authCode" to authCode,
                    "bindUserInfo" to jsonObject.toString(),
                    "clientId" to DeviceUtils.getUniqueId(this),
                    "customUserInfo" to "",
                    "noBindTactics" to "bindExistUser",
                    "platClientID" to platClientID,
                    "platCode" to platformType,
                    "platUID" to uid,
                    "platUserInfo" to "",
                    "publicPlatUID" to unionid,
                    "siteID" to SPUtils.getSiteId(),
                    "userName" to userName,
                )

                //第三方账号绑定手机号
                mViewModel.socialBind(params)
            }
        }

    }

    /**
     * Set by the captcha observer and read by tvGetCode; it stays null until the first captcha
     * response that carries data.
     */
    var mTempAuthCode: AuthCode? = null
    /**
     * Decodes the Base64 text and then decodes the whole byte array as an image.
     */
    fun base64ToBitmap(base64String: String): Bitmap {
        val bytes = Base64.decode(base64String, 0);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

}

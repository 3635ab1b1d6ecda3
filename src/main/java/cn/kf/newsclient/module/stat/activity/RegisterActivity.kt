/*
 * Registration screen that collects a phone number (or an email when type is not "mobile"), a
 * verification code, a password and agreement consent, then passes them to LoginVModel.register.
 * On start it asks for an image captcha, keeps the reply in mTempAuthCode and shows the picture.
 * Tapping tvGetCode checks the number and the typed captcha, then requests an SMS code with that
 * captcha data; a successful reply starts the 60-second TimeCount, which keeps the button locked.
 * Four booleans are shared by the text watchers and the checkbox listener, and together they
 * decide whether tvRegister is clickable. A successful registration posts two EventBus events and
 * closes the screen.
 */
package cn.kf.newsclient.module.stat.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
import android.util.Base64
import android.widget.CheckBox

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.activity.ContentActivity
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_register.*

import me.shouheng.utils.ktx.onDebouncedClick

import org.greenrobot.eventbus.EventBus

class RegisterActivity : BaseVMActivity<LoginVModel>() {

    /**
     * Selects which validation and request keys are used: "mobile" means phone checks and
     * mobile/mobileCode keys, and any other value takes the email path.
     */
    private var type = "mobile"
    private var passwordVisibility = false
    /**
     * Latest captcha from authCode. It is null until the first reply arrives and is replaced on
     * every refresh, so an SMS request always carries the most recent captcha.
     */
    var mTempAuthCode: AuthCode? = null
    /**
     * These flags are true while their field is non-empty; isSignProtocol mirrors the checkbox.
     * tvRegister is enabled only when all four are true.
     */
    var inputMobile = false
    var inputPass = false
    var inputCode = false
    var isSignProtocol = false
    /**
     * Created in initView; using it before then throws UninitializedPropertyAccessException.
     */
    lateinit var timeCount: TimeCount

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        // 60 seconds with a tick every second drives the "Ns" label on tvGetCode.
        timeCount = TimeCount(60000, 1000)
        etMobile.isEnabled = true
        etMobile.isFocusable = true
        etMobile.isFocusableInTouchMode = true
        etMobile.requestFocus()
        setMobileRegister()
        validateInput()
        // Loads the first captcha. Until it arrives mTempAuthCode stays null and tvGetCode sends
        // no SMS request.
        mViewModel.authCode()
    }

    /**
     * Each watcher enables the button only when its own field becomes non-empty and the other
     * three flags are already true; clearing any field disables it at once. The watchers never
     * re-check when a field merely changes while staying non-empty.
     */
    private fun validateInput() {
        tvRegister.isClickable = false
        etMobile.addWatch {
            onAfter {
                if(it.isNotEmpty()){
                    inputMobile = true
                    // Example: with code and password filled and the box ticked, typing the first
                    // digit of the phone number enables the button.
                    if (inputCode && inputPass && isSignProtocol) {
                        tvRegister.isClickable = true
                        tvRegister.setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                }else{
                    inputMobile = false
                    tvRegister.isClickable = false
                    tvRegister.setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)
                }
            }
        }
        etCode.addWatch {
            onAfter {
                if(it.isNotEmpty()){
                    inputCode = true
                    if (inputMobile && inputPass && isSignProtocol) {
                        tvRegister.isClickable = true
                        tvRegister.setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                }else{
                    inputCode = false
                    tvRegister.isClickable = false
                    tvRegister.setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)
                }
            }
        }
        etPassword.addWatch {
            onAfter {
                if(it.isNotEmpty()){
                    inputPass = true
                    if (inputMobile && inputCode && isSignProtocol) {
                        tvRegister.isClickable = true
                        tvRegister.setBackgroundResource(R.drawable.corner_login_btn_select_bg)
                    }
                }else{
                    inputPass = false
                    tvRegister.isClickable = false
                    tvRegister.setBackgroundResource(R.drawable.corner_login_btn_unselect_bg)
                }
            }
        }
    }

    /**
     * LengthFilter(11) replaces any filters set earlier, so the field holds at most 11 characters
     * on a phone keypad.
     */
    private fun setMobileRegister() {
        etMobile.hint = resources.getString(R.string.input_phone_txt)
        type = "mobile"
        etMobile.inputType = InputType.TYPE_CLASS_PHONE
        etMobile.filters = arrayOf(InputFilter.LengthFilter(11))
    }

    override fun createObserver() {
        mViewModel.mRegisterResult.observe(this) { state ->
            mViewModel.onResult(state) {
                toast(it.message)
                // Status "1" is treated as success. Both events are posted before finish, so their
                // subscribers hear about the new account.
                if ("1" == it.status) {
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                    finish()
                }
            }
        }
        mViewModel.mMessageResult.observe(this) { state ->
            mViewModel.onResult(state, {
                toast(it.message)
                if ("1" == it.status) {
                    // tvGetCode is still unclickable here. TimeCount keeps counting only while it
                    // stays that way.
                    timeCount.start()
                    etMobile.isEnabled = true
                    etMobile.isFocusable = true
                    etMobile.isFocusableInTouchMode = true
                    etMobile.requestFocus()
                } else {
                    // A non-"1" status unlocks the button without starting the countdown.
                    tvGetCode.isClickable = true
                }
            }) {
                toast(it.message)
                tvGetCode.isClickable = true
            }
        }
        mViewModel.mAuthCode.observe(this) { state ->
            mViewModel.onResult(state) {
                val data = it.data
                // A reply without data leaves the previous captcha and image in place.
                if (data != null) {
                    mTempAuthCode = data
                    ivGetCodeVerify.setImageBitmap(base64ToBitmap(data.image))
                }
            }
        }
    }

    override fun addListener() {
        // Tapping the captcha image fetches a fresh one, which also replaces mTempAuthCode; the
        // debounce drops rapid repeat taps.
        ivGetCodeVerify.onDebouncedClick {
            mViewModel.authCode()
        }
        cbChoose.click {
            // Unlike the text watchers, this recomputes all four flags, so unticking the box
            // disables the button and ticking it can enable it.
            isSignProtocol = (it as CheckBox).isChecked
            val ready = inputMobile && inputCode && inputPass && isSignProtocol
            tvRegister.isClickable = ready
            tvRegister.setBackgroundResource(
                if (ready) R.drawable.corner_login_btn_select_bg else R.drawable.corner_login_btn_unselect_bg
            )
        }
        // One handler for the listed views, dispatched by view id.
        onClick(
            llLeftBack,
            ivShowPassword,
            tvMobileRegister,
            tvRegisterProtocol,
            tvGetCode,
            tvRegister,
            tvPricacyProtocol
        ) {
            when (it) {
                R.id.llLeftBack -> finish()
                R.id.ivShowPassword -> {
                    // After the input type changes, the cursor is put at the end of the text; the
                    // check skips setSelection when the field is empty.
                    passwordVisibility = !passwordVisibility
                    if (passwordVisibility) {
                        ivShowPassword.setImageResource(R.mipmap.ico_login_pass_show)
                        etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        if (etPassword.text.toString().isNotEmpty())
                            etPassword.setSelection(etPassword.text.toString().length)
                    } else {
                        ivShowPassword.setImageResource(R.mipmap.ico_login_pass_hide)
                        etPassword.inputType =
                            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        if (etPassword.text.toString().isNotEmpty())
                            etPassword.setSelection(etPassword.text.toString().length)
                    }
                }
                R.id.tvMobileRegister -> {
                    setMobileRegister()
                }
                R.id.tvRegisterProtocol -> {
                    // With no agreement URL stored, this tap does nothing and shows no message,
                    // unlike the privacy link below.
                    if (SPUtils.userAgreement.length > 0) {
                        val intent = Intent(this, ContentActivity::class.java)
                        intent.putExtras(arrayOf("url" to SPUtils.userAgreement).toBundle())
                        startActivity(intent)
                    }
                }
                R.id.tvPricacyProtocol -> {
                    if (SPUtils.privacyPolicy.isNotEmpty()) {
                        val intent = Intent(this, ContentActivity::class.java)
                        intent.putExtras(arrayOf("url" to SPUtils.privacyPolicy).toBundle())
                        startActivity(intent)
                    } else {
                        toast("政策地址获取失败！")
                    }
                }
                R.id.tvGetCode -> {
                    UIUtils.hideInput(window.decorView)
                    val account = etMobile.content()
                    // Checks run in order, phone format first and then the captcha field; the
                    // first failure shows a toast and ends the click.
                    if (type == "mobile") {
                        if (!account.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        if (etCodeVerify.text.isEmpty()) {
                            toast("请输入正确的验证码")
                            return@onClick
                        }
                        // The button is disabled before the request goes out. A failed response
                        // turns it back on, and a successful one keeps it off until the countdown
                        // finishes.
                        // The SMS request carries the typed captcha along with the encryptCode and
                        // expireTime from the most recent authCode response. If no captcha has
                        // loaded yet, no request is sent.
                        mTempAuthCode?.let { tempCode ->
                            tvGetCode.isClickable = false
                            mViewModel.sendMessage(
                                account,
                                "reg",
                                "Y",
                                etCodeVerify.text.toString(),
                                tempCode.encryptCode,
                                tempCode.expireTime
                            )
                        }
                    } else {
                        if (!account.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        // The email path locks the button and sends no captcha data with the
                        // request.
                        tvGetCode.isClickable = false
                        mViewModel.sendEmail(account, "reg", "Y")
                    }
                }
                R.id.tvRegister -> {
                    UIUtils.hideInput(window.decorView)
                    val account = etMobile.content()
                    val mobileCode = etCode.content()
                    val password = etPassword.content()
                    // The whole password must be 5 to 20 ASCII letters or digits: "abc12" passes,
                    // "abc1" is too short and "abc_123" fails because of the underscore.
                    val regex = "[a-zA-Z0-9]{5,20}".toRegex()
                    // Order of checks: agreement, account format, code present, password present,
                    // password pattern. Only the first failing one is reported.
                    if (type == "mobile") {
                        if (!isSignProtocol) {
                            toast(resources.getString(R.string.sign_protocol_tip))
                            return@onClick
                        }
                        if (!account.isPhone()) {
                            toast("请输入正确手机号")
                            return@onClick
                        }
                        if (mobileCode.isEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        if (password.isEmpty()) {
                            toast(resources.getString(R.string.input_pwd_txt))
                            return@onClick
                        }
                        if (!regex.matches(password)) {
                            toast(resources.getString(R.string.input_right_pwd_txt))
                            return@onClick
                        }
                        // The map keys are the request fields; siteID comes from SPUtils.
                        mViewModel.register(
                            mapOf(
                                "mobile" to account,
                                "mobileCode" to mobileCode,
                                "password" to password,
                                "siteID" to SPUtils.siteId
                            )
                        )
                    } else {
                        if (!isSignProtocol) {
                            toast(resources.getString(R.string.sign_protocol_tip))
                            return@onClick
                        }
                        if (!account.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        if (mobileCode.isEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        if (password.isEmpty()) {
                            toast(resources.getString(R.string.input_pwd_txt))
                            return@onClick
                        }
                        if (!regex.matches(password)) {
                            toast(resources.getString(R.string.input_right_pwd_txt))
                            return@onClick
                        }
                        // The same etCode text is sent, here under the emailCode key.
                        mViewModel.register(
                            mapOf(
                                "email" to account,
                                "emailCode" to mobileCode,
                                "password" to password,
                                "siteID" to SPUtils.siteId
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Turns the captcha's base64 text into bytes, then decodes those bytes as an image.
     */
    fun base64ToBitmap(base64String: String): Bitmap {
        val bytes = Base64.decode(base64String, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * An inner class, so its ticks can reach tvGetCode and the activity's resources.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // If tvGetCode was unlocked during the countdown (for example by a failed reply), the
            // label is reset. The timer is not cancelled, so each later tick repeats this until
            // time runs out.
            if (tvGetCode.isClickable) {
                onFinish()
            } else {
                tvGetCode?.apply {
                    // Whole seconds left, rounded down: 45300 ms remaining shows "45s".
                    text = "${millisUntilFinished / 1000}s"
                    isClickable = false
                }
            }
        }

        /**
         * Restores the button text and unlocks it, so a new code can be requested.
         */
        override fun onFinish() {
            tvGetCode?.apply {
                text = this@RegisterActivity.resources.getString(R.string.get_code_txt)
                isClickable = true
            }
        }
    }
}

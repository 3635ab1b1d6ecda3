/*
 * Runs a password-recovery screen where the user types a phone number, or an email when the intent
 * extra "type" is anything other than "mobile", plus a picture captcha, a sent code and a new
 * password. initView loads the first captcha image. A successful code request starts a 60-second
 * countdown on tvGetCode. In mobile mode, submitting first verifies the code; only a status "1"
 * reply leads the verify observer to encrypt the new password and call resetPwdPhone with the
 * returned requestId. All server replies arrive through the LiveData observers registered in
 * createObserver, which show toasts, clear the loading indicator and close the screen on success.
 */
package cn.kf.newsclient.module.stat.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.InputType
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.CryptoUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import me.shouheng.utils.ktx.onDebouncedClick

/*
* 找回密码
* */
class RetrievePasswordActivity :  BaseVMActivity<LoginVModel>(){

    /**
     * Every branch in addListener treats any value other than "mobile" as email mode, so an
     * unexpected extra behaves like "email".
     */
    private var type: String = "mobile"// mobile email

    /**
     * Created in initView, so the code-sent observer's timeCount.start() depends on initView
     * having run first.
     */
    lateinit var timeCount: TimeCount
    /**
     * False means the password field is masked; each tap on ivShowPassword flips it.
     */
    private var passwordVisibility = false
    /**
     * Latest captcha reply; its encryptCode and expireTime go out with the typed captcha. Until
     * the first captcha reply arrives it is null, and the mobile get-code tap then does nothing.
     */
    var mTempAuthCode :AuthCode ?=null
    override fun getLayoutId(): Int = R.layout.activity_retrieve_password

    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()

        // 60000 ms total with a tick every 1000 ms, so tvGetCode counts down one second per tick.
        timeCount = TimeCount(60000,1000)

        // Enables and focuses the phone/email field so it receives input when the screen opens.
        findViewById<EditText>(R.id.etMobile).isEnabled = true
        findViewById<EditText>(R.id.etMobile).isFocusable = true
        findViewById<EditText>(R.id.etMobile).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.etMobile).requestFocus()
        // Runs before the intent is read, so an email extra changes type but keeps the phone hint
        // set here.
        setMobileRetrievePassword()
        type = intent.getStringExtra("type") ?: "mobile"

        // Only "mobile" reapplies the mobile setup; any other value leaves type as the extra.
        when(type){
            "mobile"->{
                setMobileRetrievePassword()
            }
        }

        // Requests the first captcha image; the reply is handled by the mAuthCode observer.
        mViewModel.authCode()
    }

    /**
     * Sets the phone hint and resets type to mobile.
     */
    private fun setMobileRetrievePassword(){
        findViewById<EditText>(R.id.etMobile).hint = "请输入注册手机号"
        type = "mobile"
    }

    override fun createObserver() {

        // Second step of the mobile flow: the loading shown on submit stays up after a successful
        // verify until mResetPwdResult dismisses it.
        mViewModel.mVerifyPwdResult.observe(this){
            state -> mViewModel.onResult(state) {
                result ->
                if("1"==result.status){
                    // The stored JSON supplies memberKey and memberIv, the key and IV passed to
                    // CryptoUtil.encrypt.
                    val encroptEntity = Gson().fromJson(
                        SPUtils.getEncroptInfo(),
                        EncroptEntity::class.java
                    )
                    result.data?.let {
                        // Phone and password are read from the fields when this reply arrives, not
                        // at submit time, so edits made during the request are what get sent.
                        mViewModel.resetPwdPhone(
                            findViewById<EditText>(R.id.etMobile).content(),
                            CryptoUtil.encrypt(findViewById<EditText>(R.id.etPassword).content(),
                                encroptEntity.memberKey,encroptEntity.memberIv).trim(),
                            it.requestId
                        )
                    }
                }else{
                    toast(result.message)
                    dismissLoading()
                }

            }
        }

        // dismissLoading sits outside onResult, so the indicator clears for every state this
        // LiveData emits.
        mViewModel.mResetPwdResult.observe(this){
            state ->
            dismissLoading()
            mViewModel.onResult(state) {
                result ->
                toast(result.message)
                if("1"==result.status){
                    finish()
                }
            }
        }

        // The second lambda handles failures; both failure paths make tvGetCode clickable again
        // because the click handler disabled it before the request.
        mViewModel.mMessageResult.observe(this) {
                state ->
            mViewModel.onResult(state, {
                result ->
                toast(result.message)
                if ("1" == result.status) {
                    // tvGetCode stays non-clickable, which TimeCount.onTick reads as "still
                    // counting".
                    timeCount.start()
                    // Re-enables and refocuses the input field after the code is sent.
                    findViewById<EditText>(R.id.etMobile).isEnabled = true
                    findViewById<EditText>(R.id.etMobile).isFocusable = true
                    findViewById<EditText>(R.id.etMobile).isFocusableInTouchMode = true
                    findViewById<EditText>(R.id.etMobile).requestFocus()
                } else {
                    findViewById<TextView>(R.id.tvGetCode).isClickable = true
                }
            }) {
                toast(it.message)
                findViewById<TextView>(R.id.tvGetCode).isClickable = true
            }
        }

        // A reply with null data leaves the previous captcha and mTempAuthCode in place.
        mViewModel.mAuthCode.observe(this){
                state -> mViewModel.onResult(state) {
                result ->
                    if(result.data!=null){
                        mTempAuthCode = result.data
                        // The image arrives as a Base64 string and is decoded by base64ToBitmap.
                        findViewById<ImageView>(R.id.ivGetCodeVerify).setImageBitmap(base64ToBitmap(result.data!!.image))
                    }
            }
        }
    }

    override fun addListener() {
        // Tapping the captcha image requests a fresh one; debounced so quick repeated taps do not
        // send several requests.
        findViewById<ImageView>(R.id.ivGetCodeVerify).onDebouncedClick {
            mViewModel.authCode()
        }
        // A single handler for all four views, dispatched by view id.
        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvSubmit),
            findViewById<TextView>(R.id.tvGetCode),
            findViewById<ImageView>(R.id.ivShowPassword)
        ) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }

                R.id.tvSubmit -> {
                    val mobile = findViewById<EditText>(R.id.etMobile).content()
                    val code = findViewById<EditText>(R.id.etCode).content()
                    val password = findViewById<EditText>(R.id.etPassword).content()
                    //当前密码也限定是5-20位数字字母组合
                    val regex = Regex("[a-zA-Z0-9]{5,20}")
                    when(type){
                        "mobile"->{
                            // Checks run in order and only the first failing one shows a toast.
                            when{
                                !mobile.isPhone() -> {
                                    toast("请输入正确手机号")
                                }
                                code.isNullOrEmpty() -> {
                                    toast(resources.getString(R.string.input_code_txt))
                                }
                                password.isNullOrEmpty() -> {
                                    toast(resources.getString(R.string.input_pwd_txt))
                                }
                                !regex.matches(password)->{
                                    toast(resources.getString(R.string.input_right_pwd_txt))
                                }
                                else -> {
                                    // Loading appears only in mobile mode; it is dismissed by a
                                    // failed verify or by the reset observer.
                                    showLoading()
                                    mViewModel.verifyPwd(mobile, code)
                                }
                            }
                        }
                        else-> {
                            when {
                                !mobile.isEmail() -> {
                                    toast("请输入正确邮箱")
                                }
                                code.isNullOrEmpty() -> {
                                    toast(resources.getString(R.string.input_code_txt))
                                }
                                password.isNullOrEmpty() -> {
                                    toast(resources.getString(R.string.input_pwd_txt))
                                }
                                !regex.matches(password)->{
                                    toast(resources.getString(R.string.input_right_pwd_txt))
                                }
                                else -> {
                                    // Email mode resets in one call with the plain password and
                                    // code, with no loading indicator.
                                    mViewModel.resetPwdEmail(mobile, password, code)
                                }
                            }
                        }
                    }
                }

                R.id.tvGetCode -> {
                    val mobile = findViewById<EditText>(R.id.etMobile).content()
                    when(type){
                        "mobile"->{
                            when {
                                !mobile.isPhone() -> {
                                    toast("请输入正确手机号")
                                }
                                // The picture captcha must be filled before an SMS code is
                                // requested.
                                findViewById<EditText>(R.id.etCodeVerify).text.isEmpty() ->{
                                    toast("请输入正确的验证码")
                                }
                                else -> {
                                    // With no captcha reply yet nothing is sent, and the button
                                    // stays clickable.
                                    mTempAuthCode?.let {
                                        // Disabling before the request blocks repeat sends and is
                                        // also the signal TimeCount uses to keep showing seconds.
                                        findViewById<TextView>(R.id.tvGetCode).isClickable = false
                                        mViewModel.sendMessage(mobile, "findPwd", "N",findViewById<EditText>(R.id.etCodeVerify).text.toString(),it.encryptCode,it.expireTime)
                                    }
                                }
                            }

                        }
                        else->{
                            when {
                                // Email mode needs no picture captcha, only a valid address.
                                !mobile.isEmail() -> {
                                    toast("请输入正确邮箱")
                                }
                                else -> {
                                    findViewById<TextView>(R.id.tvGetCode).isClickable = false
                                    mViewModel.sendEmail(mobile, "findPwd")
                                }
                            }
                        }
                    }
                }

                R.id.ivShowPassword -> {
                    passwordVisibility = !passwordVisibility
                    if (passwordVisibility) {
                        findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.mipmap.ico_login_pass_show)
                        // The visible variant is set without TYPE_CLASS_TEXT, while the masked one
                        // below combines both flags.
                        findViewById<EditText>(R.id.etPassword).inputType =
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        // Changing inputType can move the cursor, so it is put back at the end of
                        // the existing text.
                        if (findViewById<EditText>(R.id.etPassword).text.toString().isNotEmpty()) {
                            findViewById<EditText>(R.id.etPassword).setSelection(
                                findViewById<EditText>(R.id.etPassword).text.toString().length
                            )
                        }

                    } else {
                        findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.mipmap.ico_login_pass_hide)
                        findViewById<EditText>(R.id.etPassword).inputType =
                            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        if (findViewById<EditText>(R.id.etPassword).text.toString().isNotEmpty()) {
                            findViewById<EditText>(R.id.etPassword).setSelection(
                                findViewById<EditText>(R.id.etPassword).text.toString().length
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * An inner class, so the timer can reach the activity's views and resources.
     */
    inner class TimeCount(millisInFuture:Long,countDownInterval:Long) : CountDownTimer(millisInFuture,countDownInterval){
        override fun onFinish() {
            // Restores the "get code" label and lets the user request again.
            findViewById<TextView>(R.id.tvGetCode)?.let {
                it.text =  resources.getString(R.string.get_code_txt)
                it.isClickable = true
            }
        }
        /**
         * If something made tvGetCode clickable during the countdown, as the failure paths do, the
         * label is restored on that tick instead of showing seconds, and every later tick does the
         * same.
         */
        override fun onTick(millisUntilFinished: Long) {

            if(!findViewById<TextView>(R.id.tvGetCode).isClickable){
                findViewById<TextView>(R.id.tvGetCode)?.let {
                    (millisUntilFinished / 1000).toString().apply {
                        it.text = this+"s"
                        it.isClickable = false
                    }
                }
            }else{
                onFinish()
            }
        }

    }

    /**
     * BitmapFactory.decodeByteArray returns null when the decoded bytes are not an image, so the
     * ImageView is then cleared.
     */
    fun base64ToBitmap(base64String: String?): Bitmap? {
        val decodedString = Base64.decode(base64String, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

}

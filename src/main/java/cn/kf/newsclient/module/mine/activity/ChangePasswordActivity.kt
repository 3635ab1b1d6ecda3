/*
 * Lets the user either set a first password or change an existing one, with the mode chosen in
 * initView from a saved flag. On submit, addListener checks the fields in order, encrypts the
 * passwords with a key and IV parsed from stored JSON, and calls the view model. createObserver
 * watches both result streams, shows the returned message, and on status "1" posts an update event
 * and closes the screen. The three eye icons each switch one field between plain and masked text.
 * isSetPassword is written in initView and read on submit, so initView must run before any submit.
 */
package cn.kf.newsclient.module.mine.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.CryptoUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.activity_mine_change_password.*

import org.greenrobot.eventbus.EventBus

/**
 * 类说明：设置/修改密码
 */
class ChangePasswordActivity : BaseVMActivity<LoginVModel>() {
    /**
     * Layout handed to the base class through getLayoutId.
     */
    private val layoutId: Int = R.layout.activity_mine_change_password
    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * One visibility flag per password field; they start false and flip independently, so each
     * field keeps its own shown or hidden state.
     */
    private var isShowOldPwd = false
    private var isShowNewPwd = false
    private var isShowRePwd = false
    /**
     * Hold the values read at the last submit tap.
     */
    private var oldPwd = ""
    private var newPwd = ""
    private var rePwd = ""
    private var isSetPassword = ""

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        // Only the exact text "Y" selects change mode; any other value selects first-time setup
        // and hides the old-password row.
        isSetPassword = SPUtils.isSetPassword().toString()
        if (isSetPassword == "Y") {
            txtTitle.text = "修改密码"
            llOldPassword.visible()
            tvSubmit.text = "确认修改"
        } else {
            txtTitle.text = "设置密码"
            llOldPassword.gone()
            tvSubmit.text = "确认设置"
        }
    }

    /**
     * Both observers react the same way, so either request path ends on this screen in the same
     * manner.
     */
    override fun createObserver() {
        mViewModel.run {
            //初始化密码结果
            mInitPasswordResult.observe(this@ChangePasswordActivity) { state ->
                onResult(state) {
                    toast(it.message)
                    // Any status other than "1" still shows the server message but leaves the
                    // screen open so the user can retry.
                    if ("1" == it.status) {
                        // The event is posted before finish so other listeners learn of the new
                        // password.
                        EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE_PWD))
                        finish()
                    }
                }

            }

            //修改密码结果
            mUpdatePasswordResult.observe(this@ChangePasswordActivity) { state ->
                onResult(state) {
                    toast(it.message)
                    if ("1" == it.status) {
                        EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE_PWD))
                        finish()
                    }
                }

            }
        }
    }

    override fun addListener() {
        onClick(
            llLeftBack, tvSubmit, ivShowOldPassword, ivShowNewPassword, ivShowRePassword)
        {
            // Dispatches on the id of the tapped view.
            when (it) {
                R.id.llLeftBack -> finish()
                R.id.tvSubmit -> {
                    newPwd = etNewPassword.content()
                    rePwd = etRePassword.content()

                    //密码正则表达式
                    val patternPwd = "[a-zA-Z0-9]{5,20}".toRegex()

                    // The old password is required only in change mode; in setup mode its row is
                    // hidden and oldPwd is never read.
                    if (isSetPassword == "Y") {
                        oldPwd = etOldPassword.text.toString().trim()
                        if (oldPwd.isEmpty()) {
                            toast("请输入旧密码")
                            return@onClick
                        }

                    }

                    // Checks run in a fixed order and stop at the first failure, so the user sees
                    // one toast at a time.
                    if (newPwd.isEmpty()) {
                        toast("请输入新密码")
                        return@onClick
                    }
                    // matches needs the whole string to fit, so "abc12" passes, while "abc1" (too
                    // short) and "ab_12" (underscore) fail.
                    if (!patternPwd.matches(newPwd)) {
                        toast(resources.getString(R.string.input_right_pwd_txt))
                        return@onClick
                    }
                    if (rePwd.isEmpty()) {
                        toast("请再次输入新密码")
                        return@onClick
                    }
                    // Compared only after the new password passed the pattern, so a mismatch
                    // message always refers to a well-formed password.
                    if (newPwd != rePwd) {
                        toast("两次输入密码不一致，请重新输入")
                        return@onClick
                    }

                    // Key and IV are parsed from stored JSON on every submit rather than kept in a
                    // field.
                    val encroptEntity = Gson().fromJson(SPUtils.getEncroptInfo(), EncroptEntity::class.java)

                    // Both passwords use the same key and IV, and each encrypted result is trimmed
                    // before sending.
                    if (isSetPassword == "Y") {
                        mViewModel.updatePwd(
                            CryptoUtil.encrypt(oldPwd, encroptEntity.memberKey, encroptEntity.memberIv).trim(),
                            CryptoUtil.encrypt(newPwd, encroptEntity.memberKey, encroptEntity.memberIv).trim()
                        )
                    } else {
                        // Setup mode sends only the new password.
                        mViewModel.initPassword(
                            CryptoUtil.encrypt(newPwd, encroptEntity.memberKey, encroptEntity.memberIv).trim()
                        )
                    }
                }
                R.id.ivShowOldPassword -> {
                    // The icon and input type both follow the flipped flag, so the icon always
                    // matches the field's state.
                    isShowOldPwd = (!isShowOldPwd)
                    if (isShowOldPwd) {
                        ivShowOldPassword.setImageResource(R.mipmap.ico_login_pass_show)
                        etOldPassword.inputType = 0x00000090//设置为明文显示
                        // Puts the cursor at the end of the text after the input type changes; an
                        // empty field is skipped.
                        val pos: Int = etOldPassword.text.toString().length
                        if (pos > 0) {
                            etOldPassword.setSelection(pos)
                        }
                    } else {
                        ivShowOldPassword.setImageResource(R.mipmap.ico_login_pass_hide)
                        etOldPassword.inputType = 0x00000081//设置为密文显示
                        val pos: Int = etOldPassword.text.toString().length
                        if (pos > 0) {
                            etOldPassword.setSelection(pos)
                        }
                    }

                }
                // Same toggle as the old-password field, applied to the new-password field.
                R.id.ivShowNewPassword -> {
                    isShowNewPwd = (!isShowNewPwd)
                    if (isShowNewPwd) {
                        ivShowNewPassword.setImageResource(R.mipmap.ico_login_pass_show)
                        etNewPassword.inputType = 0x00000090//设置为明文显示
                        val pos: Int = etNewPassword.text.toString().length
                        if (pos > 0) {
                            etNewPassword.setSelection(pos)
                        }
                    } else {
                        ivShowNewPassword.setImageResource(R.mipmap.ico_login_pass_hide)
                        etNewPassword.inputType = 0x00000081//设置为密文显示
                        val pos: Int = etNewPassword.text.toString().length
                        if (pos > 0) {
                            etNewPassword.setSelection(pos)
                        }
                    }

                }
                // Same toggle, applied to the repeat field.
                R.id.ivShowRePassword -> {
                    isShowRePwd = (!isShowRePwd)
                    if (isShowRePwd) {
                        ivShowRePassword.setImageResource(R.mipmap.ico_login_pass_show)
                        etRePassword.inputType = 0x00000090//设置为明文显示
                        val pos: Int = etRePassword.text.toString().length
                        if (pos > 0) {
                            etRePassword.setSelection(pos)
                        }
                    } else {
                        ivShowRePassword.setImageResource(R.mipmap.ico_login_pass_hide)
                        etRePassword.inputType = 0x00000081//设置为密文显示
                        val pos: Int = etRePassword.text.toString().length
                        if (pos > 0) {
                            etRePassword.setSelection(pos)
                        }
                    }

                }
            }
        }
    }


}

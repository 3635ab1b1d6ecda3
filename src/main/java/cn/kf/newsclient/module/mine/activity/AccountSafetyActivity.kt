/*
 * Runs the account and security screen: it loads password and mobile info plus the WeChat, QQ and
 * Weibo bind status through UserInfoVModel, and renders each reply in an observer registered in
 * createObserver. Tapping a bind row unbinds when its flag is true; otherwise it starts a Umeng
 * platform authorization whose result reaches umAuthListener, which sends a socialBind request,
 * and success re-runs checkStatus. The bind flags and the platformType/platClientID pair are
 * shared between click handlers, the listener and the observers. Logout and account destruction
 * clear the stored user info, post EventBus events and close the screen; the EventBus registration
 * made in initView is removed in onDestroy.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.vmodel.UserInfoVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.DeviceUtils
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSafetyActivity : BaseVMActivity<UserInfoVModel>() {
    /**
     * Set only by the WeChat status observer and read by the WeChat row's click. It starts false,
     * so a tap before the status reply arrives starts binding rather than unbinding. isQQBind and
     * isSinaBind follow the same rule for their rows.
     */
    var isWxBind = false
    var isQQBind = false
    var isSinaBind = false
    /**
     * Written by a bind click just before getPlatformInfo and read later in
     * umAuthListener.onComplete. The pair is the only thing that tells the listener which platform
     * and app id the bind request is for.
     */
    private var platformType = ""
    private var platClientID = ""
    /**
     * Filled from the authorization map. A missing key becomes the text "null", because toString
     * on a null String? returns "null".
     */
    private var uid = ""
    private var unionid = ""
    private lateinit var mShareAPI: UMShareAPI

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_safe
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                .statusBarView(findViewById<View>(R.id.statusBar)).init()
        findViewById<LinearLayout>(R.id.rlRightSearch).invisible()
        findViewById<TextView>(R.id.tvTitle).text = "账户与安全"
        // The loading shown here stays up until the Weibo status reply arrives. In the code shown,
        // dismissLoading is called only in that observer and in the social-bind failure branch.
        mViewModel.safety()
        showLoading()
        checkStatus()
        //创建第三方分享的apis
        mShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        // Applies the config to the shared UMShareAPI instance, so it is in effect before any bind
        // click calls getPlatformInfo.
        UMShareAPI.get(this).setShareConfig(config)
        // Paired with unRegisterEBus in onDestroy; events are delivered to onMessageEvent.
        registerEBus(this)
    }

    /**
     * Sends three independent requests, each answered by its own observer, which sets the row text
     * and flag. Only the Weibo observer closes the loading dialog.
     */
    fun checkStatus(){
        mViewModel.getWXBindStatus()
        mViewModel.getQQBindStatus()
        mViewModel.getSinaBindStatus()
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click { finish() }
        findViewById<TextView>(R.id.txtLogout).click { showOutLogDialog() }
        findViewById<TextView>(R.id.txtDel).click {
            // Account destruction opens only when a destroy policy is stored; both null and empty
            // show a toast instead.
            if(!SPUtils.destroyPolicy.isNullOrEmpty()){
                startActivity(Intent(this@AccountSafetyActivity, DestroyEnsureActivity::class.java))
            }else{
                toast("未获取到注销协议!")
            }
        }
        findViewById<LinearLayout>(R.id.llChangeMobile).click {
            // mobile   修改手机号
            val intent = Intent(this@AccountSafetyActivity, ChangeMobileActivity::class.java)
            // The "mobile" type extra tells ChangeMobileActivity which change this is.
            intent.putExtras(arrayOf("type" to "mobile").toBundle())
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.llChangePassword).click { startActivity(Intent(this@AccountSafetyActivity, ChangePasswordActivity::class.java)) }
        findViewById<LinearLayout>(R.id.llBindWeChat).click {
            if(isWxBind){
                mViewModel.delBindStatus("Wechat")
            }else{
                // 微信登录
                val wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APPID)
                // The install check returns before platformType and platClientID are touched, so a
                // failed check leaves the values from any earlier attempt in place.
                if (!wxApi.isWXAppInstalled) {
                    toast(resources.getString(R.string.login_uninstall_wx_client))
                    return@click
                }
                platformType = "Wechat"
                platClientID = Constant.WX_APPID
                // The result arrives asynchronously in umAuthListener, not at this call.
                mShareAPI.getPlatformInfo(this@AccountSafetyActivity, ShareMedia.WEIXIN.toUmeng(), umAuthListener)
            }
        }
        findViewById<LinearLayout>(R.id.llBindQQ).click {
            if(isQQBind){
                mViewModel.delBindStatus("QQ")
            }else {
                if (!PackageUtil.isQQClientAvailable(this@AccountSafetyActivity)) {
                    toast(resources.getString(R.string.share_uninstall_qq_client))
                    return@click
                }
                platformType = "QQ"
                platClientID = Constant.QQ_APPID
                mShareAPI.getPlatformInfo(this@AccountSafetyActivity, ShareMedia.QQ.toUmeng(), umAuthListener)
            }
        }
        findViewById<LinearLayout>(R.id.llBindSina).click {
            if(isSinaBind){
                mViewModel.delBindStatus("Weibo")
            }else {
                // Unlike WeChat and QQ, Weibo checks for no installed client before authorizing.
                platformType = "Weibo"
                platClientID = Constant.SINA_APPID
                mShareAPI.getPlatformInfo(this@AccountSafetyActivity, ShareMedia.SINA.toUmeng(), umAuthListener)
            }
        }
    }

    private fun showOutLogDialog() {
        XPopup.Builder(this)
                .asConfirm("提示", "是否退出登录?", "取消", "确定", {
                    // 记者退出登录接口
                    mViewModel.reporterLoginOut()
                    // reporterLoginOut runs before logout. The logout reply is handled by the
                    // mLogoutResult observer.
                    mViewModel.logout()
                }, null, false, R.layout.pop_normal_center_confirm).show()
    }

    /**
     * One listener serves all three platforms. The platform argument is ignored, so platformType
     * and platClientID decide what gets bound.
     */
    private val umAuthListener: UMAuthListener = object : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA, i: Int, map: Map<String, String>) {
            Log.e("onComplete", "==onComplete")
            uid = map["uid"].toString()
            unionid = map["unionid"].toString()
            val siteId = SPUtils.siteId
            // noBindTactics "bindExistUser" asks for the third-party account to be attached to the
            // current user. Fields this screen does not know are sent as empty strings, and
            // clientId comes from the device's unique id.
            val bindMap = hashMapOf(
                "authCode" to "",
                "bindUserInfo" to "",
                "clientId" to DeviceUtils.getUniqueId(this@AccountSafetyActivity),
                "customUserInfo" to "",
                "noBindTactics" to "bindExistUser",
                "platClientID" to platClientID,
                "platCode" to platformType,
                "platUID" to uid,
                "platUserInfo" to "",
                "publicPlatUID" to unionid,
                "siteID" to siteId,
                "userName" to ""
            )
            showLoading()
            mViewModel.socialBind(bindMap)
        }

        override fun onCancel(platform: SHARE_MEDIA, i: Int) {
            // Cancelling the authorization closes the whole screen, not just the platform prompt.
            finish()
        }

        override fun onError(platform: SHARE_MEDIA, i: Int, throwable: Throwable) {
            // Errors are only logged. No loading is shown at this point, because showLoading runs
            // only in onComplete.
            Log.e("error", throwable.message ?: "")
        }

        override fun onStart(arg0: SHARE_MEDIA) {}
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to Umeng, so authorizations that return through the
        // activity-result path reach umAuthListener.
        UMShareAPI.get(this@AccountSafetyActivity).onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: BaseEvent) {
        // A mobile or password change made on another screen reloads the safety info. A destroy
        // event closes this screen.
        if (messageEvent.eventType == EventCode.USERINFO_UPDATE_MOBILE || messageEvent.eventType == EventCode.USERINFO_UPDATE_PWD) {
            mViewModel.safety()
        }else if(messageEvent.eventType == EventCode.USER_ACTION_DESTROY){
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEBus(this)
    }


    override fun createObserver() {
        // Here success is the string status "1". The bind-status replies instead compare an Int
        // with 1.
        mViewModel.mDestroyResult.observe(this) { result ->
            onSResult(result, {
                toast(it.message)
                // On success the stored userInfo is cleared and the two events are posted before
                // finish, so other screens can refresh their logged-out state.
                if(it.status == "1"){
                    SPUtils.userInfo = ""  // 注销成功清空登录信息
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                    finish()
                }
            })
        }

        mViewModel.mLogoutResult.observe(this) { result ->
            mViewModel.onResult(result, {
                //清除记者用户信息
                mViewModel.logout()
                // The reporter token and its expire time are reset along with userInfo, so no
                // reporter session survives logout.
                SPUtils.updateReporterUserInfoToken("")
                SPUtils.updateReporterUserTokenExpireTime(0)
                SPUtils.userInfo = ""  // 退出登录成功清空登陆信息
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                finish()
            })
        }

        mViewModel.mSocialBindResult.observe(this) { result ->
            onResult(result, {
                toast("绑定成功！")
                // The loading dialog shown in onComplete stays up through this status refresh and
                // is closed by the Weibo status observer.
                checkStatus()
            }, {
                dismissLoading()
                toast("绑定失败！")
            })
        }

        mViewModel.mDelBindResult.observe(this) { result ->
            mViewModel.onResult(result, {
                // After an unbind, the loading dialog is reopened and all three statuses are
                // refreshed, which flips the row text and flag.
                showLoading()
                checkStatus()
                toast(it.message)
            })
        }

        mViewModel.mWxBindStatus.observe(this) { result ->
            mViewModel.onResult(result, {
                if(it.status == 1){
                    // A null or empty data list means not bound; any entry means bound. A status
                    // other than 1 only shows the message and leaves the flag unchanged.
                    if(it.data == null || it.data?.isEmpty() == true){
                        findViewById<TextView>(R.id.txtWxBind).text = "未绑定，点击绑定"
                        isWxBind = false
                    }else{
                        findViewById<TextView>(R.id.txtWxBind).text = "已绑定，点击取消"
                        isWxBind = true
                    }
                }else{
                    toast(it.message)
                }
            })
        }

        mViewModel.mQQBindStatus.observe(this) { result ->
            mViewModel.onResult(result, {
                if(it.status == 1){
                    if(it.data == null || it.data?.isEmpty() == true){
                        findViewById<TextView>(R.id.txtQQbind).text = "未绑定，点击绑定"
                        isQQBind = false
                    }else{
                        findViewById<TextView>(R.id.txtQQbind).text = "已绑定，点击取消"
                        isQQBind = true
                    }
                }else{
                    toast(it.message)
                }
            })
        }

        mViewModel.mSinaBindStatus.observe(this) { result ->
            dismissLoading()
            mViewModel.onResult(result, {
                if(it.status == 1){
                    if(it.data == null || it.data?.isEmpty() == true){
                        findViewById<TextView>(R.id.txtSinabind).text = "未绑定，点击绑定"
                        isSinaBind = false
                    }else{
                        findViewById<TextView>(R.id.txtSinabind).text = "已绑定，点击取消"
                        isSinaBind = true
                    }
                }else{
                    toast(it.message)
                }
            })
        }

        mViewModel.mSafetyResult.observe(this) { result ->
            mViewModel.onResult(result, {


                // 判断是否设置密码
                if ("Y" == it.hasPassword) {
                    // hasPassword is stored unchanged in both branches. Only the exact value "Y"
                    // shows the "change password" label.
                    SPUtils.setPassword = it.hasPassword
                    findViewById<TextView>(R.id.txtPass).text = "修改密码"
                } else {
                    SPUtils.setPassword = it.hasPassword
                    findViewById<TextView>(R.id.txtPass).text = "未设置"
                }

                if(it.mobile.isNullOrEmpty()){
                    findViewById<TextView>(R.id.txtPhone).text = "绑定手机"
                }else{
                    val phone = it.mobile
                    // A value that passes isPhone keeps its first three digits and everything from
                    // index 7 on. For example, "13800001234" becomes "138" + "****" + "1234".
                    // Anything else is shown unchanged.
                    findViewById<TextView>(R.id.txtPhone).text = if(phone?.isPhone() == true)  phone.substring(0..2) + "****" + phone.substring(7) else phone
                }
            })
        }
    }


}

/*
 * Settings screen that shows the stored preferences (font size, night mode, video auto-play and
 * push) as labels and switch icons, and flips each preference and its side effect when tapped.
 * Push is checked against the system notification permission in three places: once at start, on
 * each tap of the push switch, and again when the user comes back from the system app details
 * page. The screen registers on the event bus in initView and unregisters in onDestroy, and in
 * between it closes when user info changes. It also watches the view model's safety result and
 * saves the password flag from it.
 */
package cn.kf.newsclient.module.mine.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import cn.jpush.android.api.JPushInterface
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.CacheCleanManager
import cn.kf.newsclient.util.NIGHTMODE_VALUES
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.setAppBrightness
import cn.kf.newsclient.util.systemBrightness
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.onClick

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *@class   SettingActivity
 *@desc    设置页面
 */
class SettingActivity : BaseVMActivity<LoginVModel>() {

    /**
     * Last value read from the system notification permission. It is written when the push switch
     * is tapped and when the system settings page returns.
     */
    var isEnabled: Boolean = false

    /**
     * Action for the system page that shows this app's details. startSystemAppSetting pairs it
     * with a package URI.
     */
    val SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS"

    /**
     * Ties the settings-page launch to its result in onActivityResult.
     */
    private val REQUESTCODE = 1

    override fun getLayoutId(): Int
        = R.layout.activity_mine_setting

    /**
     * Turns the stored font size index into its label, in the same order as the font popup's
     * array, so a chosen position maps back to the same label. 0 gives "小", 1 gives "中", and 2 or
     * any other value gives "大".
     */
    private fun getFont(): String {
        return when (SPUtils.getFontSize()) {
            0 -> "小"
            1 -> "中"
            else -> "大"
        }
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(findViewById<View>(R.id.statusBar)).init()
        findViewById<LinearLayout>(R.id.rlRightSearch).invisible()
        findViewById<TextView>(R.id.tvFont).text = getFont()
        findViewById<TextView>(R.id.tvTitle).text = "设置"
        //获取缓存大小
        findViewById<TextView>(R.id.tvClearCache).text = CacheCleanManager.getTotalCacheSize(this)
        // Runs before the push icon is drawn below, so the icon shows the flag after it may have
        // been cleared because notifications are off.
        handlePush()
        // Switch icons show the stored flags only. Brightness and push are not applied here.
        if (SPUtils.getNightMode()) {
            findViewById<ImageView>(R.id.ivNightSwitch).setImageResource(R.mipmap.ico_switch_open)
        } else {
            findViewById<ImageView>(R.id.ivNightSwitch).setImageResource(R.mipmap.ico_switch_close)
        }
        if (SPUtils.isAutoVideoToggle()) {
            findViewById<ImageView>(R.id.ivWifiSwitch).setImageResource(R.mipmap.ico_switch_open)
        } else {
            findViewById<ImageView>(R.id.ivWifiSwitch).setImageResource(R.mipmap.ico_switch_close)
        }
        if (SPUtils.isShowPushNotification()) {
            findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_open)
        } else {
            findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_close)
        }

        // Needed for onMessageEvent to receive events. onDestroy pairs it with unRegisterEBus.
        registerEBus()
    }

    /**
     * Clears the stored push flag and stops push when notifications are disabled; otherwise the
     * user's last toggle stays.
     */
    private fun handlePush() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            SPUtils.setShowPushNotification(false)
            JPushInterface.stopPush(this)//与推送服务断开连接
        } else if (SPUtils.isShowPushNotification()) {
            JPushInterface.resumePush(this)
        }
    }

    override fun addListener() {
        // One listener for all listed views, which picks the action by the clicked view's id.
        onClick(
            findViewById<ImageView>(R.id.ivPushSwitch),
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<LinearLayout>(R.id.llFontSize),
            findViewById<LinearLayout>(R.id.llClearCache),
            findViewById<ImageView>(R.id.ivNightSwitch),
            findViewById<LinearLayout>(R.id.llSafety),
            findViewById<ImageView>(R.id.ivWifiSwitch)
        ) {
            when (it) {
                //夜间模式
                R.id.ivNightSwitch -> changeBrightness()

                // If the system has notifications off, the stored flag is left as it is and the
                // user is sent to the system page instead. The outcome is applied in
                // onActivityResult.
                R.id.ivPushSwitch -> {
                    val notification = NotificationManagerCompat.from(this)
                    isEnabled = notification.areNotificationsEnabled()
                    if (!isEnabled) {
                        startSystemAppSetting()
                    } else {
                        if (SPUtils.isShowPushNotification()) {
                            findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_close)
                            SPUtils.setShowPushNotification(false)
                            JPushInterface.stopPush(this)
                            // Turning push off also empties the stored push list.
                            SPUtils.setPushList(ArrayList())
                        } else {
                            findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_open)
                            SPUtils.setShowPushNotification(true)
                            JPushInterface.resumePush(this)
                        }
                    }
                }

                //自动播放开关
                R.id.ivWifiSwitch -> {
                    // Flips the stored auto-play flag and redraws the icon to match.
                    if (SPUtils.isAutoVideoToggle()) {
                        SPUtils.setAutoVideoToggle(false)
                        findViewById<ImageView>(R.id.ivWifiSwitch).setImageResource(R.mipmap.ico_switch_close)
                    } else {
                        SPUtils.setAutoVideoToggle(true)
                        findViewById<ImageView>(R.id.ivWifiSwitch).setImageResource(R.mipmap.ico_switch_open)
                    }
                }

                R.id.llChangePassword -> {
                    startActivity(Intent(this, ChangePasswordActivity::class.java))
                }

                //清理缓存
                R.id.llClearCache -> showCacheCleanDialog()

                // The popup opens with the current size selected. The chosen position is saved as
                // the new index, and the chosen text is shown as the label.
                R.id.llFontSize -> {
                    XPopup.Builder(this).asCenterList(
                        "选择字号",
                        arrayOf("小", "中", "大"),
                        null,
                        SPUtils.getFontSize()
                    ) { position, text ->
                        SPUtils.setFontSize(position)
                        findViewById<TextView>(R.id.tvFont).text = text
                    }.show()
                }

                R.id.llLeftBack -> finish()

                //安全设置
                R.id.llSafety -> {
                    // The navigation runs inside toNextPageNeedLogin's block, not directly.
                    toNextPageNeedLogin {
                        startActivity(Intent(this, AccountSafetyActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * 调整当前app的亮度
     */
    private fun changeBrightness() {
        // Turning night mode off restores systemBrightness, and turning it on applies
        // NIGHTMODE_VALUES. In both cases the icon and the stored flag change along with the
        // brightness.
        if (SPUtils.getNightMode()) {
            findViewById<ImageView>(R.id.ivNightSwitch).setImageResource(R.mipmap.ico_switch_close)
            this.setAppBrightness(systemBrightness)
            SPUtils.setNightMode(false)
        } else {
            findViewById<ImageView>(R.id.ivNightSwitch).setImageResource(R.mipmap.ico_switch_open)
            this.setAppBrightness(NIGHTMODE_VALUES)
            SPUtils.setNightMode(true)
        }
    }

    /**
     * @class  showCacheCleanDialog
     * @desc   显示清除缓存提示框
     */
    private fun showCacheCleanDialog() {
        // On confirm, all cache is cleared and the size is measured again, so the label shows what
        // is left. Cancel has no action.
        XPopup.Builder(this)
            .asConfirm("提示", "确认清除缓存吗?", "取消", "确定", {
                CacheCleanManager.clearAllCache(this)
                findViewById<TextView>(R.id.tvClearCache).text =
                    CacheCleanManager.getTotalCacheSize(this)
            }, null, false, R.layout.pop_normal_center_confirm)
            .show()
    }

    /**
     * Opens this app's system details page through a "package" URI built from the application
     * package name, and expects a result under REQUESTCODE.
     */
    private fun startSystemAppSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            val intent = Intent()
                .setAction(SETTINGS_ACTION)
                .setData(Uri.fromParts("package", applicationContext.packageName, null))
            startActivityForResult(intent, REQUESTCODE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent()
                .setAction(SETTINGS_ACTION)
                .setData(Uri.fromParts("package", applicationContext.packageName, null))
            startActivityForResult(intent, REQUESTCODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled result with this request code is handled. The stored flag is
        // overwritten with the real permission state. For example, if the user turned
        // notifications on, the flag becomes true, the icon shows open and push resumes. If not,
        // push stops and the push list is emptied.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUESTCODE) {
                val notification = NotificationManagerCompat.from(this)
                isEnabled = notification.areNotificationsEnabled()
                SPUtils.setShowPushNotification(isEnabled)
                if (SPUtils.isShowPushNotification()) {
                    findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_open)
                    JPushInterface.resumePush(this)
                } else {
                    findViewById<ImageView>(R.id.ivPushSwitch).setImageResource(R.mipmap.ico_switch_close)
                    JPushInterface.stopPush(this)
                    SPUtils.setPushList(ArrayList())
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread. Event types other than
     * USERINFO_UPDATE are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.USERINFO_UPDATE -> {
                finish()
            }
        }
    }


    override fun createObserver() {
        // Runs each time the safety result changes while this screen's lifecycle is active.
        mViewModel.mSafetyResult.observe(this) { resultState ->
            mViewModel.onResult(resultState) {
                //是否设置密码
                if ("Y" == it.hasPassword) {
                    // Saved only when hasPassword equals "Y". Any other value leaves the earlier
                    // stored value unchanged.
                    SPUtils.setSetPassword(it.hasPassword)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after super.onDestroy, so no further events reach this finished screen.
        unRegisterEBus()
    }
}

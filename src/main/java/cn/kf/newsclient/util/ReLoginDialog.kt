/*
 * Logs the user out after a session problem and sends them to the login screen.
 */
package cn.kf.newsclient.util

import android.content.Intent

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.stat.activity.AdsActivity
import cn.kf.newsclient.module.stat.activity.GuideActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.module.stat.activity.SplashActivity

import com.hjq.toast.ToastUtils
import com.fenvoza.zvmodule.util.ActivityManager

import org.greenrobot.eventbus.EventBus

object ReLoginDialog {

    fun relogin(notice: String? = "") {
        // Returns early when no user info is stored, so after the first call, repeat calls do
        // nothing until someone logs in again.
        if (SPUtils.userInfo.isNullOrEmpty()) return
        if (!notice.isNullOrEmpty()) {
            ToastUtils.show(notice)
        }
        SPUtils.userInfo = ""
        // Posted after clearing, so subscribers that read SPUtils.userInfo see it empty.
        EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
        val currentActivity = ActivityManager.getInstance().currentActivity
        // Login is not opened when there is no current activity, or when it is already the login,
        // splash, guide or ads screen.
        if (currentActivity != null && currentActivity !is LoginActivity
            && currentActivity !is SplashActivity && currentActivity !is GuideActivity && currentActivity !is AdsActivity
        ) {
            currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
        }

    }

}

/*
 * Handles the server reply to removing a bookmark. On status "1" it posts a count-update event,
 * sets isCollect to "N" and shows the unselected icon. On any other status it shows the server
 * message and may prompt a re-login.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.ReLoginDialog

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

import org.greenrobot.eventbus.EventBus

/**
 *  取消收藏结果的观察者
 */
internal class CancelCollectObserver(val activity: ArticleDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(response: BaseResponse<*>) {
        // Status is compared as the string "1", and any other value takes the failure branch.
        if ("1" == response.status) {
            toast("取消成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            activity.isCollect = "N"
            activity.findViewById<ImageView>(R.id.ivCollect)
                .setImageResource(R.mipmap.ic_collect_unselect)
        } else {
            toast(response.message)
            // Re-login is prompted only when either flag equals 1; other failures only show the
            // toast.
            if (1 == response.loginExpired || 1 == response.otherDeviceLogin) {
                //登录过期  或者  当前账号在其他设备录过
                ReLoginDialog.relogin()
            }
        }
    }
}

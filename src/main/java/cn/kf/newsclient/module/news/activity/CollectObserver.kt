/*
 * Handles the server reply to adding a bookmark. On status "1" it posts the count-update event,
 * sets isCollect to "Y", shows the selected icon and logs the collect to analytics. On any other
 * status it shows the server message and may prompt a re-login.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

import org.greenrobot.eventbus.EventBus

/**
 *  收藏结果的观察者
 */
internal class CollectObserver(val activity: ArticleDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(response: BaseResponse<*>) {
        if ("1" == response.status) {
            toast("收藏成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            activity.isCollect = "Y"
            activity.findViewById<ImageView>(R.id.ivCollect)
                .setImageResource(R.mipmap.ic_collect_select)
            // Analytics tracking is skipped when detailBean is null, but the flag and icon above
            // are still updated.
            activity.detailBean?.let {
                UmengAnalyticsHelper.trackCollect(
                    activity,
                    it.id, it.author, it.publishDate
                )
            }
        } else {
            toast(response.message)
            // The re-login dialog opens when either the expiry flag or the other-device flag
            // equals 1.
            if (1 == response.loginExpired || 1 == response.otherDeviceLogin) {
                //登录过期  或者  当前账号在其他设备录过
                ReLoginDialog.relogin()
            }
        }
    }
}

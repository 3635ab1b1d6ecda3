/*
 * Handles the reply to a collect request in the same way as CancelCollectHandler, but in the
 * opposite direction. Status "1" sets the collect flag to "Y", shows the selected icon, broadcasts
 * a count update and records a collect analytics event. Any other status shows the message and may
 * start a re-login.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

import org.greenrobot.eventbus.EventBus

internal class CollectHandler(private val activity: VideoGroupDetailActivity) : Function1<BaseResponse<Any>, Unit> {
    override fun invoke(it: BaseResponse<Any>) {
        if ("1" == it.status) {
            toast("收藏成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            activity.isCollect = "Y"
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)

            // Analytics is sent only once detailBean is set, which DetailListHandler does from the
            // first detail entry. A collect that succeeds before then still updates the UI but is
            // not tracked.
            if (null != activity.detailBean) {
                UmengAnalyticsHelper.trackCollect(activity, activity.detailBean!!.id, activity.detailBean!!.author, activity.detailBean!!.publishDate)
            }
        } else {
            toast(it.message)

            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {//token失效
                ReLoginDialog.relogin()
            }
        }
    }
}

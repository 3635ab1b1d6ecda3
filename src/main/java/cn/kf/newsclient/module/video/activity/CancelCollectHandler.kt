/*
 * Applies the server reply to an uncollect request on VideoGroupDetailActivity. A success clears
 * the collected state and icon and broadcasts a count update. A failure shows the server message
 * and may start a re-login.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.ReLoginDialog

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

import org.greenrobot.eventbus.EventBus

internal class CancelCollectHandler(private val activity: VideoGroupDetailActivity) : Function1<BaseResponse<Any>, Unit> {
    override fun invoke(it: BaseResponse<Any>) {
        if ("1" == it.status) {
            toast("取消成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            // The collect flag is a "Y"/"N" string, not a Boolean. "N" here is the same value
            // StatusInfoHandler sets for an item that is not a favorite.
            activity.isCollect = "N"
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
        } else {
            toast(it.message)

            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {//token失效
                ReLoginDialog.relogin()
            }
        }
    }
}

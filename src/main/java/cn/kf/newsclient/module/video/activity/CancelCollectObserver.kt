/*
 * Handles the reply to an uncollect request. On a status of "1" it posts the count-update event,
 * sets isCollect to "N" and shows the unselected icon. Any other status shows the server message
 * instead.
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

internal class CancelCollectObserver(
    private val activity: VideoDetailActivity
) : Function1<BaseResponse<*>, Unit> {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
            toast("取消成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))

            activity.isCollect = "N"
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
        } else {
            toast(it.message)
            // Either flag equal to 1 opens the re-login dialog; other failures only show the
            // message.
            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                ReLoginDialog.relogin()
            }
        }
    }
}

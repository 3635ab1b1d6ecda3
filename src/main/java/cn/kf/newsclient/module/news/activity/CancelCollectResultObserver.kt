/*
 * Handles the reply to an uncollect request. Success posts a count-update event and resets the
 * collect flag and icon to unselected. Failure shows the server message and may ask the user to
 * log in again.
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

class CancelCollectResultObserver(private val activity: AudioDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
                    toast("取消成功!")
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    activity.isCollect = "N"
                    activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    toast(it.message)
                    // If either field equals 1, the session is no longer valid, so the re-login
                    // dialog is shown.
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
    }

}

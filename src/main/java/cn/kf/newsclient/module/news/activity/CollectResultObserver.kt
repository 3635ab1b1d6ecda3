/*
 * Handles the reply to a collect request. Status "1" posts a count-update event, marks the
 * activity as collected, swaps the icon and then records an analytics event. Any other status
 * shows the server message.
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

class CollectResultObserver(private val activity: AudioDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
                    toast("收藏成功!")
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    activity.isCollect = "Y"
                    activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
                    // Analytics is skipped while detailBean is still null, but the flag and icon
                    // are already updated by then.
                    activity.detailBean?.let { bean ->
                        UmengAnalyticsHelper.trackCollect(activity, bean.id, bean.author, bean.publishDate)
                    }

                } else {
                    toast(it.message)
                    // A value of 1 in either field triggers the re-login dialog.
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
    }

}

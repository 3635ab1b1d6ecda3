/*
 * Handles the reply to a collect request. On a status of "1" it posts the count-update event, sets
 * isCollect to "Y", swaps in the selected icon and records an analytics event. Any other status
 * shows the server message and may open the re-login dialog.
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

internal class CollectObserver(
    private val activity: VideoDetailActivity
) : Function1<BaseResponse<*>, Unit> {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
            toast("收藏成功!")
            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            activity.isCollect = "Y"
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)

            // Analytics is skipped while detailBean is null, but the collected state set above
            // still stands.
            activity.detailBean?.let { news ->
                UmengAnalyticsHelper.trackCollect(activity, news.id, news.author, news.publishDate)
            }
        } else {
            toast(it.message)
            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                ReLoginDialog.relogin()
            }
        }
    }
}

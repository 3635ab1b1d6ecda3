/*
 * Handles the publish-comment reply. It toasts the server message whatever the status, logs a
 * comment analytics event when the detail bean is present, and may post USER_COMMENT_PUBLISH.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

import org.greenrobot.eventbus.EventBus

internal class CommentResultHandler(private val activity: VideoGroupDetailActivity) : Function1<BaseResponse<Any>, Unit> {
    override fun invoke(it: BaseResponse<Any>) {
        toast(it.message)

        //发送友盟统计事件
        if (null != activity.detailBean) {
            UmengAnalyticsHelper.trackComment(activity, activity.detailBean!!.id, activity.detailBean!!.author, activity.detailBean!!.publishDate)
        }

        // 评论无需审核时发送通知
        if (!activity.isEdit) {
            EventBus.getDefault().post(BaseEvent(EventCode.USER_COMMENT_PUBLISH))
        }
    }
}

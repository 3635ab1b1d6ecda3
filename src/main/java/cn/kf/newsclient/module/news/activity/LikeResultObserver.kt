/*
 * Handles a like or unlike reply. On success it toggles the activity's isLike flag, icon and like
 * count. On failure it shows the message and prompts a re-login for expired sessions.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.util.ReLoginDialog

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

/**
 *  点赞结果返回的观察者
 */
internal class LikeResultObserver(private val activity: ArticleDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(response: BaseResponse<*>) {
        if ("1" == response.status) {
            // The direction comes from the local flag, not the response: if isLike was "N", the
            // reply is treated as a like, and any other value is treated as an unlike.
            if (activity.isLike == "N") {
                toast("点赞成功!")
                activity.isLike = "Y"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                // For example, a count of 4 becomes 5, and setLikeNumShowOrHide then refreshes the
                // display.
                activity.likeNum = activity.likeNum + 1
                activity.setLikeNumShowOrHide()
            } else {
                toast("取消成功!")
                activity.isLike = "N"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                activity.likeNum = activity.likeNum - 1
                activity.setLikeNumShowOrHide()
            }
        } else {
            toast(response.message)
            if (1 == response.loginExpired || 1 == response.otherDeviceLogin) {
                //登录过期  或者  当前账号在其他设备录过
                ReLoginDialog.relogin()
            }
        }
    }

}

/*
 * Applies a like-toggle reply. Status "1" flips the current isLike state and updates the icon,
 * likeNum and its display. Any other status shows the message and may start a re-login.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.util.ReLoginDialog

import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

internal class LikeHandler(private val activity: VideoGroupDetailActivity) : Function1<BaseResponse<Any>, Unit> {
    override fun invoke(it: BaseResponse<Any>) {
        if ("1" == it.status) {
            // The direction comes from the local flag, not from the reply, so isLike must match
            // the server state that StatusInfoHandler sets. For example, "N" with likeNum 3
            // becomes "Y" with 4.
            if ("N" == activity.isLike) {
                toast("点赞成功!")
                activity.isLike = "Y"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                activity.likeNum += 1
                activity.setLikeNumShowOrHide()
            } else {
                toast("取消成功!")
                activity.isLike = "N"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                activity.likeNum -= 1
                activity.setLikeNumShowOrHide()
            }
        } else {
            toast(it.message)

            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {//token失效
                ReLoginDialog.relogin()
            }
        }
    }
}
